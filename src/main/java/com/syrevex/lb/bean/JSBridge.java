/*
 * An empty class with no fields or methods.
 */
package com.syrevex.lb.bean;

public class JSBridge {

}

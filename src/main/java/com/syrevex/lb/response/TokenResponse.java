package com.syrevex.lb.response;

import com.syrevex.lb.bean.StsModel;

/**
 * The STS AssumeRole reply, which StsModel models.
 */
public class TokenResponse extends StsModel {
}

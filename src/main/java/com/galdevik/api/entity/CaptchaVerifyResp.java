package com.galdevik.api.entity;

/**
 * Reply to CaptchaVerifyReq: a code and its description, as CaptchaResp.
 */
public class CaptchaVerifyResp extends CaptchaResp {
}

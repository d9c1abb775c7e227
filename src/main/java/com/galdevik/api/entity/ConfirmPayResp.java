package com.galdevik.api.entity;

/**
 * Reply to ConfirmPayReq: a code and its description, as CaptchaResp.
 */
public class ConfirmPayResp extends CaptchaResp {
}

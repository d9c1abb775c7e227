package com.galdevik.api.entity;

/**
 * Reply to a pay point check: a code and its description, as CaptchaResp.
 */
public class PayPointCheckResp extends CaptchaResp {
}

package com.galdevik.api.entity;

/**
 * Reply to a pay request with a bound bank card: a code and its description, as CaptchaResp.
 */
public class QMoneyPayResp extends CaptchaResp {
}

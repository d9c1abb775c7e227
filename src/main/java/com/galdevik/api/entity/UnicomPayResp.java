package com.galdevik.api.entity;

/**
 * Reply to UnicomPayReq: a code, its description and the order number, as OrderNoResp.
 */
public class UnicomPayResp extends OrderNoResp {
}

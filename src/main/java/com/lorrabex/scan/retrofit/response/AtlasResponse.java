package com.lorrabex.scan.retrofit.response;

/**
 * 全景列表
 */
public class AtlasResponse {
}

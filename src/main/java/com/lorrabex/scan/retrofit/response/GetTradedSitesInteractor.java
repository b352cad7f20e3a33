/*
 * Carries a single nullable count of traded sites for a model.
 */
package com.lorrabex.scan.retrofit.response;

/**
 * 模型已交易现场数量，未交易时为 null
 */
public class GetTradedSitesInteractor {
    public Integer numOfTradedSites;
}

package com.lorrabex.scan.retrofit.response;

import com.lorrabex.scan.greendao.entity.FaroEntity;

import java.util.List;

/**
 * 测量点(机位点)的详情
 */
public class StandThetaResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FaroEntity> faroInfos;

        public List<FaroEntity> getFaroInfos() {
            return faroInfos;
        }
    }
}

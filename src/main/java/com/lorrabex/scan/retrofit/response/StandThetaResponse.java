/*
 * Detail of one measuring point: the nested data holds its FARO scan records and its theta image
 * rows. Only getters are declared, so a data or list field missing from the reply stays null.
 */
package com.lorrabex.scan.retrofit.response;

import com.jalnevo.bean.ImageRow;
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
        private List<ImageRow> thetaInfos;

        public List<FaroEntity> getFaroInfos() {
            return faroInfos;
        }

        public List<ImageRow> getThetaInfos() {
            return thetaInfos;
        }
    }
}

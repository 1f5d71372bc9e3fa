/*
 * Nested static beans with public fields that mirror the response tree: a top-level code and
 * result, an overall suggestion, and, for each of three scenes, a verdict with detail items.
 */
package com.tortarel.JustErp.lib.utils.model;

import java.util.List;

/**
 * 七牛图片审核的返回：{"code":200,"result":{"suggestion":"pass","scenes":{"pulp":{...},...}}}
 */
public class CheckPicResultModel {
    public int code;
    public ResultBean result;

    public static class ResultBean {
        /**
         * pass、review 或 block
         */
        public String suggestion;
        public ScenesBean scenes;

        public static class ScenesBean {
            public SceneBean politician;
            public SceneBean terror;
            public SceneBean pulp;

            /**
             * Each scene carries its own verdict and a list of labelled items, and each item has
             * its own suggestion.
             */
            public static class SceneBean {
                public String suggestion;
                public List<ItemBean> details;
            }

            public static class ItemBean {
                public String suggestion;
                public String label;
            }
        }
    }
}

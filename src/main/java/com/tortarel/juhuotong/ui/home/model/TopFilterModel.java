/*
 * Describes one filter in a top filter bar: its options, type, title and selection. Instances come
 * only from TopFilterBuilder, whose chained methods set a field and return the builder; build then
 * copies six of its fields into a new model through the private constructor.
 */
package com.tortarel.juhuotong.ui.home.model;

import java.util.ArrayList;

public class TopFilterModel {

    public ArrayList<String> itemArray;
    public TopFilterEnum filterEnum;
    public String titleText;
    public String checkItem;
    public String flag;
    public String defaultCheckItem;
    public ArrayList<String> checkArray;

    /**
     * checkArray is not copied here because the builder has no such field, so it stays null until
     * assigned on the model.
     */
    private TopFilterModel(TopFilterBuilder builder) {
        // The list reference is shared, not copied, so later changes to the builder's list show in
        // the model.
        this.itemArray = builder.itemArray;
        this.titleText = builder.titleText;
        this.filterEnum = builder.filterEnum;
        this.flag = builder.flag;
        this.checkItem = builder.checkItem;
        this.defaultCheckItem = builder.defaultCheckItem;
    }

    /**
     * CHOOSE_DATE, SINGE_CHOOSE, MUL_CHOOSE and CUSTOM are the four kinds a filter can take.
     */
    public enum TopFilterEnum {//过滤器类型
        CHOOSE_DATE, SINGE_CHOOSE, MUL_CHOOSE, CUSTOM
    }

    /**
     * Its fields are public, so they can also be set directly before build is called.
     */
    public static class TopFilterBuilder {

        public ArrayList<String> itemArray;//选择项
        public String titleText;//标题名
        public TopFilterEnum filterEnum;
        public String flag;//选中的tab

        public String checkItem;//单选时选中的
        public String defaultCheckItem;//默认选中的

        public TopFilterBuilder buildFlag(String flag) {
            this.flag = flag;
            return this;
        }

        public TopFilterBuilder buildTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public TopFilterBuilder buildCheckItem(String checkItem) {
            this.checkItem = checkItem;
            return this;
        }

        public TopFilterBuilder buildDefaultCheckItem(String defaultCheckItem) {
            this.defaultCheckItem = defaultCheckItem;
            return this;
        }

        public TopFilterBuilder buildItemArray(ArrayList<String> itemArray) {
            this.itemArray = itemArray;
            return this;
        }

        public TopFilterBuilder buildFilterEnum(TopFilterEnum filterEnum) {
            this.filterEnum = filterEnum;
            return this;
        }

        /**
         * No field is checked, so any builder field left unset reaches the model as null,
         * including the type and options.
         */
        public TopFilterModel build() {
            return new TopFilterModel(this);
        }
    }
}

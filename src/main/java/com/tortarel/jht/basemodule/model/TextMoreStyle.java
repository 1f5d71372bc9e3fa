/*
 * Immutable description of one text segment and its styling. It can only be built through Builder,
 * whose numeric options all start at -1. build copies the builder's values into final fields, so a
 * built style never changes even if the builder is used again. Color needs the separate colorSet
 * flag because -1 is also a real color value.
 */
package com.tortarel.jht.basemodule.model;

/**
 * TextViewEKt.setMoreStyle 的一段文字及其样式。除 textStr、color 外，-1 表示不设置（沿用 TextView 自身的）；
 * color 未调用 setTextColor 即不设置（见 isColorSet），-1 为不透明白色。
 * 用 builder(text) 创建：TextMoreStyle.builder("未发").setTextColor(color).setTextSize(px).build()
 */
public class TextMoreStyle {

    private final String textStr;
    /**
     * 文字颜色
     */
    private final int color;
    /**
     * True only after setTextColor. setTextColor(Color.WHITE) stores -1 with colorSet true, while
     * no call stores -1 with colorSet false.
     */
    private final boolean colorSet;
    /**
     * 字体风格，android.graphics.Typeface 的 NORMAL、BOLD、ITALIC、BOLD_ITALIC
     */
    private final int style;
    /**
     * 字号，单位 px
     */
    private final int textSize;
    /**
     * 与所在行的对齐，android.view.Gravity 的 TOP、CENTER（其他值按基线）
     */
    private final int gravity;
    /**
     * 段落间距，单位 px
     */
    private final int paragraphHeight;

    private TextMoreStyle(Builder builder) {
        this.textStr = builder.textStr;
        this.color = builder.color;
        this.colorSet = builder.colorSet;
        this.style = builder.style;
        this.textSize = builder.textSize;
        this.gravity = builder.gravity;
        this.paragraphHeight = builder.paragraphHeight;
    }

    /**
     * @param textStr 文字，null 按空串
     */
    public static Builder builder(String textStr) {
        return new Builder(textStr);
    }

    public String getTextStr() {
        return textStr;
    }

    public int getColor() {
        return color;
    }

    /**
     * 是否调用过 setTextColor
     */
    public boolean isColorSet() {
        return colorSet;
    }

    public int getStyle() {
        return style;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getGravity() {
        return gravity;
    }

    public int getParagraphHeight() {
        return paragraphHeight;
    }

    public static class Builder {
        private final String textStr;
        /**
         * For the other options -1 means unset, but as a color it is 0xFFFFFFFF, so readers must
         * check colorSet instead.
         */
        private int color = -1;
        private boolean colorSet;
        private int style = -1;
        private int textSize = -1;
        private int gravity = -1;
        private int paragraphHeight = -1;

        private Builder(String textStr) {
            // A null text is stored as empty, so getTextStr never returns null.
            this.textStr = textStr == null ? "" : textStr;
        }

        public Builder setTextColor(int color) {
            this.color = color;
            this.colorSet = true;
            return this;
        }

        public Builder setTextStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * @param textSize 字号，单位 px
         */
        public Builder setTextSize(int textSize) {
            // The value is stored as given with no range check, so passing -1 means unset.
            this.textSize = textSize;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * @param paragraphHeight 段落间距，单位 px
         */
        public Builder setParagraphHeight(int paragraphHeight) {
            this.paragraphHeight = paragraphHeight;
            return this;
        }

        public TextMoreStyle build() {
            // Each call makes a new instance from the builder's current values, so one builder can
            // produce several styles.
            return new TextMoreStyle(this);
        }
    }
}

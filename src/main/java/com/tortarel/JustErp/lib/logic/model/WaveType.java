/*
 * Lists warehouse wave types, each tied to a numeric code. valueOf turns a code from data back
 * into a constant, and getWaveTypeName turns a code into its Chinese label. Codes are neither
 * consecutive nor in declaration order, and no constant's ordinal() matches its code, so ordinal()
 * cannot stand in for the code.
 */
package com.tortarel.JustErp.lib.logic.model;

/**
 * 波次类型
 */
public enum WaveType {
    Single(1),// 一单一货
    Multiple(2),// 一单多货
    Return(5),// 退货
    Door(6),// 现场取货或大订单
    Pack(7),// 整箱拣
    Group(9),//组团拣
    Add(8),// 补货
    PickPick(10),//二次分拣
    /**
     * valueOf maps code 101 back to this type.
     */
    OrderPick(101),
    CombinPick(11),//组合装批次拣货
    UnShelvesPick(12),//下架任务
    P2DPick(13),//快销批次
    ANPick(15);//A+N批次

    /**
     * This field is not final. setValue changes the code of the shared constant for every caller
     * of getValue, while valueOf keeps its fixed literals, so after such a change the two would
     * disagree.
     */
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Each constant passes its code in here once, when the enum class loads.
     */
    WaveType(int value) {
        this.value = value;
    }

    /**
     * Maps a numeric code back to a type. Code 1 and any code not listed all fall to Single,
     * for example valueOf(3) is Single.
     */
    public static WaveType valueOf(int code) {
        // Matches on literal numbers rather than on each constant's value field.
        switch (code) {
            case 101:
                return OrderPick;
            case 15:
                return ANPick;
            case 13:
                return P2DPick;
            case 12:
                return UnShelvesPick;//下架任务
            case 11:
                return CombinPick;//组合装拣货
            case 10:
                return PickPick;
            case 9:
                return Group;
            case 8:
                return Add;
            case 7:
                return Pack;
            case 6:
                return Door;
            case 5:
                return Return;
            case 2:
                return Multiple;
            default:
                return Single;
        }
    }

    /**
     * 获取波次名称
     */
    public static String getWaveTypeName(int value) {
        WaveType waveType = valueOf(value);
        String waveTypeName = "";
        // Every constant has a case, so the empty initial name is never returned. An unknown code
        // such as 3 still gets "一单一货" through valueOf's fallback, and getWaveTypeName(101) gives
        // "订单拣".
        switch (waveType) {
            case Single:
                waveTypeName = "一单一货";
                break;
            case Multiple:
                waveTypeName = "一单多货";
                break;
            case Return:
                waveTypeName = "采购退货";
                break;
            case Door:
                waveTypeName = "现场取货或大订单";
                break;
            case Pack:
                waveTypeName = "整箱拣";
                break;
            case Group:
                waveTypeName = "组团拣";
                break;
            case Add:
                waveTypeName = "补货";
                break;
            case PickPick:
                waveTypeName = "二次分拣";
                break;
            case OrderPick:
                waveTypeName = "订单拣";
                break;
            case CombinPick:
                waveTypeName = "组合装批次拣";
                break;
            case UnShelvesPick:
                waveTypeName = "下架任务";
                break;
            case P2DPick:
                waveTypeName = "快销批次";
                break;
            case ANPick:
                waveTypeName = "A+N批次";
                break;
        }
        return waveTypeName;

    }
}

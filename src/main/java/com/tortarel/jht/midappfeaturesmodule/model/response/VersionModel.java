/*
 * Carries a version and VIP response across Android parcels. The top-level model holds string
 * fields and five lists of nested models, and each nested type is also Parcelable so the lists can
 * be flattened recursively. Each type writes its values in one fixed order in writeToParcel. It
 * reads them back in that same order in two places: its Parcel constructor, which CREATOR uses,
 * and readFromParcel, which refills an existing instance. Adding, removing or reordering a
 * parcelled field means changing all three places of that type together, or later reads pick up
 * the wrong values.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VersionModel implements Parcelable {
    public String vipTitle;
    public String version;
    public String buyUserCount;
    /**
     * The lists are written with writeList, which stores each element together with its type, so
     * every element must itself be something Parcel can write, here the Parcelable nested models.
     */
    public ArrayList<AdModel> ad;
    public ArrayList<FeeModel> fee;
    public ArrayList<VipModel> vip;
    public ArrayList<VipModel> vipBlock;
    public ArrayList<MsgModel> message;

    @Override
    public int describeContents() {
        // Zero declares that the flattened form carries no special objects such as file
        // descriptors; every type in this file returns the same value.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: vipTitle, version, then the lists ad, fee, vip,
        // vipBlock and message. Both readers below must consume values in exactly this order.
        dest.writeString(this.vipTitle);
        dest.writeString(this.version);
        dest.writeList(this.ad);
        dest.writeList(this.fee);
        dest.writeList(this.vip);
        dest.writeList(this.vipBlock);
        dest.writeList(this.message);
    }

    /**
     * Refills this instance from a parcel positioned at the start of a record written by
     * writeToParcel. Each list is newly allocated first, so earlier contents are replaced rather
     * than extended.
     */
    public void readFromParcel(Parcel source) {
        this.vipTitle = source.readString();
        this.version = source.readString();
        // A fresh list is needed because readList adds into the list it is given instead of
        // returning one. The element's class loader lets the typed entries be rebuilt.
        this.ad = new ArrayList<AdModel>();
        source.readList(this.ad, AdModel.class.getClassLoader());
        this.fee = new ArrayList<FeeModel>();
        source.readList(this.fee, FeeModel.class.getClassLoader());
        this.vip = new ArrayList<VipModel>();
        source.readList(this.vip, VipModel.class.getClassLoader());
        this.vipBlock = new ArrayList<VipModel>();
        source.readList(this.vipBlock, VipModel.class.getClassLoader());
        this.message = new ArrayList<MsgModel>();
        source.readList(this.message, MsgModel.class.getClassLoader());
    }

    public VersionModel() {
    }

    /**
     * CREATOR uses this constructor. It mirrors readFromParcel step for step, so both readers must
     * stay aligned with writeToParcel.
     */
    protected VersionModel(Parcel in) {
        this.vipTitle = in.readString();
        this.version = in.readString();
        this.ad = new ArrayList<AdModel>();
        in.readList(this.ad, AdModel.class.getClassLoader());
        this.fee = new ArrayList<FeeModel>();
        in.readList(this.fee, FeeModel.class.getClassLoader());
        this.vip = new ArrayList<VipModel>();
        in.readList(this.vip, VipModel.class.getClassLoader());
        this.vipBlock = new ArrayList<VipModel>();
        in.readList(this.vipBlock, VipModel.class.getClassLoader());
        this.message = new ArrayList<MsgModel>();
        in.readList(this.message, MsgModel.class.getClassLoader());
    }

    /**
     * Android's unparceling finds this static field by the name CREATOR, and without it the class
     * cannot be rebuilt from a parcel. createFromParcel simply delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<VersionModel> CREATOR = new Parcelable.Creator<VersionModel>() {
        @Override
        public VersionModel createFromParcel(Parcel source) {
            return new VersionModel(source);
        }

        @Override
        public VersionModel[] newArray(int size) {
            // newArray only allocates the array; its slots start as null until the caller fills
            // them.
            return new VersionModel[size];
        }
    };

    /**
     * Flat record of five strings and one int. sort is the fifth value written, between pic and
     * url, and both readers take it with readInt at that same position.
     */
    public static class AdModel implements Parcelable {
        public String picType;
        public String name;
        public String remark;
        public String pic;
        public int sort;
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.picType);
            dest.writeString(this.name);
            dest.writeString(this.remark);
            dest.writeString(this.pic);
            dest.writeInt(this.sort);
            dest.writeString(this.url);
        }

        public void readFromParcel(Parcel source) {
            this.picType = source.readString();
            this.name = source.readString();
            this.remark = source.readString();
            this.pic = source.readString();
            this.sort = source.readInt();
            this.url = source.readString();
        }

        public AdModel() {
        }

        /**
         * Reads picType, name, remark, pic, sort and url in write order; a mismatch with
         * writeToParcel would shift every later value.
         */
        protected AdModel(Parcel in) {
            this.picType = in.readString();
            this.name = in.readString();
            this.remark = in.readString();
            this.pic = in.readString();
            this.sort = in.readInt();
            this.url = in.readString();
        }

        public static final Parcelable.Creator<AdModel> CREATOR = new Parcelable.Creator<AdModel>() {
            @Override
            public AdModel createFromParcel(Parcel source) {
                return new AdModel(source);
            }

            @Override
            public AdModel[] newArray(int size) {
                return new AdModel[size];
            }
        };
    }

    /**
     * Eleven values per record: nine strings and two ints, with period in second position and sort
     * in sixth. Prices and counts travel as strings, so parceling performs no number parsing.
     */
    public static class FeeModel implements Parcelable {
        public String name;
        public int period;
        public String periodType;
        public String freePrice;
        public String originalPrice;
        public int sort;
        public String remark;
        public String autoId;
        public String periodName;
        public String spareDay;
        public String buyUserCount;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            // period and sort are the only writeInt calls. Both readers must read ints at
            // positions two and six, or the strings after them come out misaligned.
            dest.writeInt(this.period);
            dest.writeString(this.periodType);
            dest.writeString(this.freePrice);
            dest.writeString(this.originalPrice);
            dest.writeInt(this.sort);
            dest.writeString(this.remark);
            dest.writeString(this.autoId);
            dest.writeString(this.periodName);
            dest.writeString(this.spareDay);
            dest.writeString(this.buyUserCount);
        }

        public void readFromParcel(Parcel source) {
            this.name = source.readString();
            this.period = source.readInt();
            this.periodType = source.readString();
            this.freePrice = source.readString();
            this.originalPrice = source.readString();
            this.sort = source.readInt();
            this.remark = source.readString();
            this.autoId = source.readString();
            this.periodName = source.readString();
            this.spareDay = source.readString();
            this.buyUserCount = source.readString();
        }

        public FeeModel() {
        }

        /**
         * Keeps the same eleven-step order as writeToParcel and readFromParcel.
         */
        protected FeeModel(Parcel in) {
            this.name = in.readString();
            this.period = in.readInt();
            this.periodType = in.readString();
            this.freePrice = in.readString();
            this.originalPrice = in.readString();
            this.sort = in.readInt();
            this.remark = in.readString();
            this.autoId = in.readString();
            this.periodName = in.readString();
            this.spareDay = in.readString();
            this.buyUserCount = in.readString();
        }

        public static final Parcelable.Creator<FeeModel> CREATOR = new Parcelable.Creator<FeeModel>() {
            @Override
            public FeeModel createFromParcel(Parcel source) {
                return new FeeModel(source);
            }

            @Override
            public FeeModel[] newArray(int size) {
                return new FeeModel[size];
            }
        };
    }

    /**
     * Has the same six fields and parcel order as AdModel. The outer model uses it for both vip
     * and vipBlock, so both lists are unparceled with VipModel's class loader.
     */
    public static class VipModel implements Parcelable {
        public String picType;
        public String name;
        public String remark;
        public String pic;
        public int sort;
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.picType);
            dest.writeString(this.name);
            dest.writeString(this.remark);
            dest.writeString(this.pic);
            dest.writeInt(this.sort);
            dest.writeString(this.url);
        }

        public void readFromParcel(Parcel source) {
            this.picType = source.readString();
            this.name = source.readString();
            this.remark = source.readString();
            this.pic = source.readString();
            this.sort = source.readInt();
            this.url = source.readString();
        }

        public VipModel() {
        }

        protected VipModel(Parcel in) {
            this.picType = in.readString();
            this.name = in.readString();
            this.remark = in.readString();
            this.pic = in.readString();
            this.sort = in.readInt();
            this.url = in.readString();
        }

        public static final Parcelable.Creator<VipModel> CREATOR = new Parcelable.Creator<VipModel>() {
            @Override
            public VipModel createFromParcel(Parcel source) {
                return new VipModel(source);
            }

            @Override
            public VipModel[] newArray(int size) {
                return new VipModel[size];
            }
        };
    }

    /**
     * Groups messages under a title. Unlike the outer model, it writes its list with
     * writeTypedList, which stores elements without their class name. That is why reading needs
     * MessageModel.CREATOR instead of a class loader.
     */
    public static class MsgModel implements Parcelable {
        public String title;
        public ArrayList<MessageModel> data;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            // The typed list format written here is read back only by createTypedArrayList with
            // MessageModel.CREATOR; readList expects the untyped format.
            dest.writeTypedList(this.data);
        }

        public void readFromParcel(Parcel source) {
            this.title = source.readString();
            // createTypedArrayList builds and returns a new list, so no pre-allocation is needed,
            // unlike the readList calls in the outer model.
            this.data = source.createTypedArrayList(MessageModel.CREATOR);
        }

        public MsgModel() {
        }

        protected MsgModel(Parcel in) {
            this.title = in.readString();
            this.data = in.createTypedArrayList(MessageModel.CREATOR);
        }

        public static final Parcelable.Creator<MsgModel> CREATOR = new Parcelable.Creator<MsgModel>() {
            @Override
            public MsgModel createFromParcel(Parcel source) {
                return new MsgModel(source);
            }

            @Override
            public MsgModel[] newArray(int size) {
                return new MsgModel[size];
            }
        };
    }

    /**
     * Leaf record of four strings and one int, with sort written third. It is the element type of
     * MsgModel.data.
     */
    public static class MessageModel implements Parcelable {
        public String messageType;
        public String remark;
        public int sort;
        public String message;
        public String title;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.messageType);
            dest.writeString(this.remark);
            dest.writeInt(this.sort);
            dest.writeString(this.message);
            dest.writeString(this.title);
        }

        public void readFromParcel(Parcel source) {
            this.messageType = source.readString();
            this.remark = source.readString();
            this.sort = source.readInt();
            this.message = source.readString();
            this.title = source.readString();
        }

        public MessageModel() {
        }

        protected MessageModel(Parcel in) {
            this.messageType = in.readString();
            this.remark = in.readString();
            this.sort = in.readInt();
            this.message = in.readString();
            this.title = in.readString();
        }

        public static final Parcelable.Creator<MessageModel> CREATOR = new Parcelable.Creator<MessageModel>() {
            @Override
            public MessageModel createFromParcel(Parcel source) {
                return new MessageModel(source);
            }

            @Override
            public MessageModel[] newArray(int size) {
                return new MessageModel[size];
            }
        };
    }
}

/*
 * Concrete row item whose name is shown as description and whose optional id serves as idStr. It
 * is written to a Parcel by hand so it can travel in the dialog's argument bundle.
 */
package com.tortarel.jht.basemodule.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 说明：DFModelBottom 列表 使用的 实体类型
 */
data class DFModelBeanImpl @JvmOverloads constructor(val name: String, val id: String = "") : DFModelBean(), Parcelable {

    override val description: String get() = name

    override val idStr: String get() = id

    /**
     * Fields are written name first, then id. createFromParcel must read them in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DFModelBeanImpl> {
        override fun createFromParcel(parcel: Parcel): DFModelBeanImpl {
            return DFModelBeanImpl(parcel.readString() as String, parcel.readString() as String)
        }

        override fun newArray(size: Int): Array<DFModelBeanImpl?> {
            return arrayOfNulls(size)
        }
    }
}

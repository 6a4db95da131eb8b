/*
 * Carries one payment request between screens as a Parcelable. Callers fill it with the chained
 * setters, each of which returns this, and pass it in an Intent; the receiving side rebuilds it
 * through CREATOR. writeToParcel and the Parcel constructor must keep the same field order, the
 * five strings first and then the two ints, or values would be read into the wrong fields.
 */
package com.ralnetia.guiren.ui.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentBean implements Parcelable {
    public String money, title, detail, orderNum, payPassword;
    public int paperNum, paperType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(money);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeString(orderNum);
        dest.writeString(payPassword);
        dest.writeInt(paperNum);
        dest.writeInt(paperType);
    }

    /**
     * Android looks up this static field by name to recreate instances, and arrays of them, from a
     * Parcel.
     */
    public static Parcelable.Creator<PaymentBean> CREATOR = new Creator<PaymentBean>() {

        @Override
        public PaymentBean[] newArray(int size) {
            return new PaymentBean[size];
        }

        @Override
        public PaymentBean createFromParcel(Parcel source) {
            return new PaymentBean(source);
        }
    };

    public PaymentBean(Parcel in) {
        money = in.readString();
        title = in.readString();
        detail = in.readString();
        orderNum = in.readString();
        payPassword = in.readString();
        paperNum = in.readInt();
        paperType = in.readInt();
    }

    /**
     * Leaves all strings null and both ints 0 until the setters fill them.
     */
    public PaymentBean() {
        super();
    }

    public PaymentBean setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public PaymentBean setMoney(String money) {
        this.money = money;
        return this;
    }

    public PaymentBean setTitle(String title) {
        this.title = title;
        return this;
    }

    public PaymentBean setOrderNum(String orderNum) {
        this.orderNum = orderNum;
        return this;
    }

    public PaymentBean setPassword(String password) {
        this.payPassword = password;
        return this;
    }

    public PaymentBean setPaperNum(int num) {
        this.paperNum = num;
        return this;
    }

    public PaymentBean setPaperType(int type) {
        this.paperType = type;
        return this;
    }
}

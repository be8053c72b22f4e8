/*
 * Holds one basket entry (service name and ID, item ID, two info strings, debt figures, the paid
 * amount and a changed flag) and can move between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must touch fields in exactly the same order, because
 * Parcel reads are positional. A field added to one of them has to be added at the same position
 * in the other.
 */
package org.dratevel.mbs.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BasketItem implements Parcelable {

    /**
     * Android calls this to rebuild instances from a Parcel and to allocate typed arrays; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<BasketItem> CREATOR = new Creator<BasketItem>() {
        @Override
        public BasketItem createFromParcel(Parcel in) {
            return new BasketItem(in);
        }

        @Override
        public BasketItem[] newArray(int size) {
            return new BasketItem[size];
        }
    };
    private String serviceName;

    private long serviceId;

    private long itemId;

    private String extraInfo;

    private String extraInfoSub;

    private double debt;

    private double basketItemSelectedDebt;
    /**
     * Boxed Double, unlike the primitive debt fields, so it starts as null until setPaid or the
     * parcel constructor sets it.
     */
    private Double paid;

    /**
     * Starts false and travels through the parcel as one byte, 1 for true and 0 for false.
     */
    private boolean hasChanged = false;


    /**
     * Reads serviceName, serviceId, itemId, both info strings, debt, selected debt, paid and the
     * flag byte, in the order writeToParcel writes them.
     */
    public BasketItem(Parcel in) {

        serviceName = in.readString();
        serviceId = in.readLong();
        itemId = in.readLong();
        extraInfo = in.readString();
        extraInfoSub = in.readString();
        debt = in.readDouble();
        basketItemSelectedDebt = in.readDouble();
        paid = in.readDouble();
        hasChanged = in.readByte() != 0;

    }

    public void setDebt(double debt) {
        this.debt = debt;
    }

    public void setBasketItemSelectedDebt(double basketItemSelectedDebt) {
        this.basketItemSelectedDebt = basketItemSelectedDebt;
    }

    public boolean isHasChanged() {
        return hasChanged;
    }

    public void setHasChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
    }

    /**
     * Boxes the primitive field, so this never returns null, unlike getPaid.
     */
    public Double getBasketItemSelectedDebt() {
        return basketItemSelectedDebt;
    }

    public void setBasketItemSelectedDebt(Double basketItemSelectedDebt) {
        this.basketItemSelectedDebt = basketItemSelectedDebt;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfoSub() {
        return extraInfoSub;
    }

    public void setExtraInfoSub(String extraInfoSub) {
        this.extraInfoSub = extraInfoSub;
    }

    public Double getDebt() {
        return debt;
    }

    /**
     * Unboxes into the primitive field, so passing null throws NullPointerException; the double
     * overload above does the same assignment without boxing.
     */
    public void setDebt(Double debt) {
        this.debt = debt;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(serviceName);
        dest.writeLong(serviceId);
        dest.writeLong(itemId);
        dest.writeString(extraInfo);
        dest.writeString(extraInfoSub);
        dest.writeDouble(debt);
        dest.writeDouble(basketItemSelectedDebt);
        dest.writeDouble(paid);
        dest.writeByte((byte) (hasChanged ? 1 : 0));
    }

    public void setPaid(Double paid) {
        this.paid = paid;
    }

    public Double getPaid() {
        return paid;
    }
}

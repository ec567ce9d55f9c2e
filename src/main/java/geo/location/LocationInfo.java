/*
 * Holds one resolved place: city, district, street, township, city code, address, coordinates,
 * location type and an abroad flag. It is built either from an AMapLocation or field by field
 * through setters. Equality and hashing use only street and district, so records with different
 * coordinates compare equal when those two match. isComplete, isValidCity and isInTargetArea turn
 * the fields into the checks that decide whether a position is usable and whether it lies in the
 * service area.
 */
package geo.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.menu.model.IdentifiedModel;

import cn.melrenia.qjm.common.CommonTextUtils;

import com.amap.api.location.AMapLocation;

import java.util.Objects;

public class LocationInfo
        extends IdentifiedModel
{
    private String city;
    private String district;
    private String street;
    private String township;
    public double latitude;
    public double longitude;

    private String cityCode; // 城市代码，用于判断所在城市
    private String address;
    /**
     * Stays 0 until it is set from an AMapLocation or through setLocationType.
     */
    private int locationType = 0;
    private boolean abroad;

    public static LocationInfo fromAMapLocation(@NonNull final AMapLocation aMapLocation) {
        LocationInfo info = new LocationInfo();
        info.address = aMapLocation.getAddress();
        info.street = aMapLocation.getStreet();
        info.district = aMapLocation.getDistrict();
        info.city = aMapLocation.getCity();
        info.cityCode = aMapLocation.getCityCode();
        info.latitude = aMapLocation.getLatitude();
        info.longitude = aMapLocation.getLongitude();
        info.locationType = aMapLocation.getLocationType();
        // Abroad only when a country name is present and differs from 中国; a blank country counts
        // as domestic.
        info.abroad = !CommonTextUtils.isBlank(aMapLocation.getCountry()) && !aMapLocation.getCountry().equals("中国");
        return info;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LocationInfo)) return false;

        LocationInfo other = (LocationInfo) obj;
        // Only street and district decide equality, matching hashCode below.
        return Objects.equals(this.street, other.street)
            && Objects.equals(this.district, other.district);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.street, this.district);
    }

    public boolean isComplete() {
        // Complete means street and district are both non-blank; city, address and coordinates are
        // not checked.
        return CommonTextUtils.isBlank(this.street) == false
                && CommonTextUtils.isBlank(this.district) == false;
    }

    public String getAddress() { return this.address; }
    public boolean isAbroad() { return this.abroad; }
    public String getDistrict() { return this.district; }
    public double getLatitude() { return this.latitude; }
    public double getLongitude() { return this.longitude; }

    @Nullable
    public String getTownship() {
        return this.township;
    }

    /**
     * 判断是否在目标区域范围。township不为空时，township=西城街道或翠峰街道即在范围内；
     * 否则需district=麒麟区，且address含经济技术开发区、翠峰、西城或经开区字样。
     */
    public boolean isInTargetArea() {
        // Without a township the result rests on district and address. For example, district 麒麟区
        // with an address containing 翠峰 returns true, while the same address in any other district
        // returns false.
        if (CommonTextUtils.isBlank(this.township)) {
            if (CommonTextUtils.isBlank(this.address)) return false;
            if (CommonTextUtils.isBlank(this.district)) return false;

            if (this.district.equalsIgnoreCase("麒麟区")
                && (this.address.contains("经济技术开发区")
                    || this.address.contains("翠峰")
                    || this.address.contains("西城")
                    || this.address.contains("经开区")))
                return true;
            return false;
        }
        else if (this.township.equalsIgnoreCase("西城街道")
            || this.township.equalsIgnoreCase("翠峰街道")) return true;

        // A non-blank township other than the two listed returns false, even when district and
        // address would have matched.
        return false;
    }

    public boolean isValidCity() {
        if (this.isComplete() == false) return false;
        // Incomplete records fail first. After that, a null cityCode is accepted and "0874"
        // passes, while an empty string or any other code fails.
        return this.cityCode == null || Objects.equals(this.cityCode, "0874");
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}

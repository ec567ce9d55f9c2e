/*
 * Turns a reverse-geocoding JSON reply into a status and a LocationInfo. parseGeocode reads the
 * top-level status. When it is "1", the method marks success, pulls the formatted address,
 * district, township, city code and street out of the nested regeocode object, and pairs them with
 * the coordinates the caller queried. Otherwise it stores the reply's info text as the error
 * message. Any parsing failure is logged and rethrown as an AppException, so callers get either a
 * filled response or an exception.
 */
package geo.location;

import androidx.annotation.NonNull;

import app.menu.model.ApiResult;
import app.menu.model.IdentifiedModel;
import app.storage.AppException;

import geocode.GeoCoderTask;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class GeoResponse
        extends IdentifiedModel
{
    private ApiResult status;
    private LocationInfo location;

    public boolean isSuccess() {
        // True only when the status reports success and a location object is present.
        return this.status.isSuccess() && this.location != null;
    }

    public LocationInfo getLocation() {
        return this.location;
    }
    public ApiResult getStatus() {
        return this.status;
    }

    @NonNull
    public static GeoResponse parseGeocode(final String body, final GeoCoderTask.LatLonPoint location) throws AppException {
        GeoResponse response = new GeoResponse();
        response.status = new ApiResult();
        // Both fields are filled before parsing, so an error reply still returns a non-null status
        // and an empty location.
        response.location = new LocationInfo();

        try {
            JSONObject objGeocoderet = new JSONObject(body);
            // A missing status key defaults to "0", which falls into the error branch.
            String strStatus = objGeocoderet.optString("status", "0");
            // status=1获取成功，非1获取失败，具体参考info

            if (strStatus.equalsIgnoreCase("1")) {
                response.status.setStatus(ApiResult.StatusCode.SUCCESS);
                response.location.setLocationType(8);

                // getJSONObject throws when regeocode, addressComponent or streetNumber is absent,
                // which lands in the catch below; the string fields instead default to empty.
                JSONObject objRegeocode = objGeocoderet.getJSONObject("regeocode");
                String addr_regeo = objRegeocode.optString("formatted_address", "");
                JSONObject objComponent = objRegeocode.getJSONObject("addressComponent");
                String district = objComponent.optString("district", "");
                String township = objComponent.optString("township", ""); // 街道，用于判断是否在服务范围
                String cityCode = objComponent.optString("citycode", ""); // 城市代码
                JSONObject objStreetNumber = objComponent.getJSONObject("streetNumber");
                String strStreet = objStreetNumber.optString("street", ""); // 街道

                response.location = new LocationInfo();
                // The coordinates come from the caller's query point, not from the reply.
                response.location.setLongitude(location.getLongitude()); // 经度
                response.location.setLatitude(location.getLatitude());
                response.location.setAddress(addr_regeo);
                response.location.setDistrict(district);
                response.location.setTownship(township);
                response.location.setCityCode(cityCode);
                response.location.setStreet(strStreet);
            } else {
                // 请求错误，读取高德返回的info
                response.status.setStatus(ApiResult.StatusCode.ERR_Base);
                // A missing info key gives "0" as the message.
                response.status.setMessage(objGeocoderet.optString("info", "0"));
            }
        }
        catch(Exception ex) {
            LogUtil.e("解析json错误：" + ex.getMessage());
            ex.printStackTrace();
            // Every exception in the try block, including ones outside JSON parsing, is wrapped as
            // a JSON failure.
            throw AppException.wrapJsonFailure(ex);
        }
        return response;
    }
}

package cn.melrenia.qjm.compotent.selectcity.view;

/**
 * A city of the city chooser and the index letter it is filed under (null when it has none).
 */
public class CityItem {

    private String cityName;
    /**
     * This is null when the city has none; the comparator then sorts it last and the adapter shows
     * no letter.
     */
    private String category;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}

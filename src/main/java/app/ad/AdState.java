/*
 * Pairs one ad with a list of ads, wrapping the given List in a new AdList so callers can use the
 * AdList filtering methods on it.
 */
package app.ad;

import java.util.List;

import app.menu.model.IdentifiedModel;

public class AdState extends IdentifiedModel {
    private AdInfo ad;
    private AdList adList;

    public AdState(AdInfo ad, List<AdInfo> adList) {
        this.ad = ad;
        this.adList = new AdList();
        this.adList.setItems(adList);
    }

    public AdInfo getAd() {
        return ad;
    }

    public AdList getAdList() {
        return adList;
    }
}

/*
 * Holds one response's user details and lists of phones, purchases, orders, cars, service provider
 * data, cities, banners and lookup types, and adds linear searches over the car, banner and phone
 * lists. The car helpers share the defaultCar flag on vwCar entries: the getters find the first
 * entry with the flag set, and the setters rewrite it across the whole list. Every helper calls
 * size() on its list, so that list must be non-null.
 */
package com.talvitix.chevrolet.objects;

import com.talvitix.chevrolet.models.AccidentType;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.models.DriverLicenseType;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.models.Phone;
import com.talvitix.chevrolet.models.ServiceProviderFinding;
import com.talvitix.chevrolet.models.ServiceProviderTicketNewStatus;
import com.talvitix.chevrolet.models.ServiceProviderTypeWithCity;
import com.talvitix.chevrolet.models.ServiceProviderTyreShop;
import com.talvitix.chevrolet.models.SuggestionBoxMailList;
import com.talvitix.chevrolet.models.banners;
import com.talvitix.chevrolet.utils.Constants;

import java.util.List;

public class InitResponse {

    public PersonalDetails vwUserDetail;
    public List<Phone> Phone;
    public List<Purchase> Purchase;
    public List<PurchaseOrder> PurchaseOrder;
    public List<CarDetail> vwCar;
    public List<ServiceProviderTyreShop> serviceType;

    public List<SuggestionBoxMailList> SuggestionBoxMailList;
    public List<City> City;
    public List<ServiceProviderFinding> serviceProviderFinding;
    public List<ServiceProviderTypeWithCity> serviceTypeWithCity;
    public List<ServiceProviderTicketNewStatus> serviceProviderTicketNewStatus;
    public List<banners> banners;
    public List<DriverLicenseType> tblDriverLicenseType;
    public List<AccidentType> AccidentType;

    public List<City> serviceProvidersTireShop_city;

    /**
     * Returns the first car flagged as default, or null when no car is flagged.
     */
    public CarDetail getDefaultCar() {
        for (int i = 0; i < vwCar.size(); i++) {
            if (vwCar.get(i).defaultCar) {
                return vwCar.get(i);
            }
        }
        return null;
    }

    /**
     * Unlike getDefaultCar, this falls back to index 0 when no car is flagged; with an empty list
     * it still returns 0, so callers that index vwCar with it need at least one car.
     */
    public int getDefaultCarIndex() {
        for (int i = 0; i < vwCar.size(); i++) {
            if (vwCar.get(i).defaultCar) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Puts the passed object in place of the entry whose Id matches and clears defaultCar on every
     * other entry. The stored entry keeps whatever defaultCar value the passed object carries.
     */
    public void setDefaultCar(CarDetail defaultCarDetail) {
        for (int i = 0; i < vwCar.size(); i++) {
            // compareTo equal to 0 means the Id strings are identical; an entry with a null Id
            // throws here.
            if (vwCar.get(i).Id.compareTo(defaultCarDetail.Id) == 0) {
                vwCar.set(i, defaultCarDetail);
            } else {
                vwCar.get(i).defaultCar = false;
            }
        }
    }

    /**
     * Sets defaultCar true on each entry whose Id equals id and false on all others. For example,
     * ids A, B and C with id B leave only B flagged, and an unknown id clears all three.
     */
    public void setDefaultCar(String id) {
        for (int i = 0; i < vwCar.size(); i++) {
            if (vwCar.get(i).Id.compareTo(id) == 0) {
                vwCar.get(i).defaultCar = true;
            } else {
                vwCar.get(i).defaultCar = false;
            }
        }
    }

    /**
     * Returns the first car whose Id equals id, or null when none matches.
     */
    public CarDetail getCarById(String id) {
        for (int i = 0; i < vwCar.size(); i++) {
            if (vwCar.get(i).Id.compareTo(id) == 0) {
                return vwCar.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the first banner whose campaignType equals MAIN_BANNER, or null when there is none.
     */
    public com.talvitix.chevrolet.models.banners getMainBanner() {
        for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).campaignType == Constants.BannerTypes.MAIN_BANNER) {
                return banners.get(i);
            }
        }
        return null;
    }

    /**
     * Works the same way as getMainBanner, but matches SEARCH_NAVIGATE_BANNER.
     */
    public com.talvitix.chevrolet.models.banners getSearchNavigateBanner() {
        for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).campaignType == Constants.BannerTypes.SEARCH_NAVIGATE_BANNER) {
                return banners.get(i);
            }
        }
        return null;
    }

    /**
     * Matches phones by int Id and returns the first hit, or null when none matches.
     */
    public Phone getPhoneById(int id) {
        for (int i = 0; i < Phone.size(); i++) {
            if (Phone.get(i).Id == id) {
                return Phone.get(i);
            }
        }
        return null;
    }
}

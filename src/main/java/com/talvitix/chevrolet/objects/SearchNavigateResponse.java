package com.talvitix.chevrolet.objects;

import java.util.List;

/**
 * The reply of SearchNavigate: the service providers found.
 */
public class SearchNavigateResponse {
    public List<ServiceProvider> tblServiceProvidersTireShop;
}

package com.vellenor.secretvpn.chartmogul;

import g.P;

import i.b.a_2;
import i.b.l;
import i.b_2;

public interface ChartmogulApi
{
    /**
     * The path "purchases" is appended to the base URL set in the tracker.
     */
    @l("purchases")
    b_2<P> postPurchase(@a_2 PurchaseRequest purchaseRequest);
}

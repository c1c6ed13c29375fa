/*
 * Flattens a Play Billing ProductDetails into the fixed fields of IProductMeta and picks a single
 * price for display. The id, type, title and description are always copied. The price fields stay
 * null, null and 0 when no offer data is found.
 */
package com.dorrinex.purchasing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public class ProductMeta implements IProductMeta {

    private final String productId;
    private final String productType;
    private final String title;
    private final String description;

    /**
     * These are not final because the constructor can return early, before it assigns them.
     */
    private String formattedPrice;
    private String priceCurrencyCode;
    private long priceAmountMicros;

    public ProductMeta(ProductDetails details) {
        this.productId = details.getProductId();
        this.productType = details.getProductType();
        this.title = details.getTitle();
        this.description = details.getDescription();

        // A subscription can have several offers, each with several pricing phases. The first
        // phase of the first offer that has any phases is used. Example: offer A with no phases
        // and offer B with phases [p1, p2] give p1's price.
        if(TextUtils.equals(productType, BillingClient.ProductType.SUBS)){
            List<ProductDetails.SubscriptionOfferDetails> offerDetails =
                    details.getSubscriptionOfferDetails();
            if(offerDetails == null) return;

            // 取第一个含有价格阶段的优惠的首个价格阶段
            boolean haveData = false;
            for (ProductDetails.SubscriptionOfferDetails detail : offerDetails) {
                ProductDetails.PricingPhases pricingPhases = detail.getPricingPhases();
                List<ProductDetails.PricingPhase> phaseList = pricingPhases.getPricingPhaseList();
                // The inner loop only takes its first element. haveData then stops the outer loop
                // as well.
                for (ProductDetails.PricingPhase phase : phaseList) {
                    formattedPrice = phase.getFormattedPrice();
                    priceCurrencyCode = phase.getPriceCurrencyCode();
                    priceAmountMicros = phase.getPriceAmountMicros();
                    haveData = true;
                    break;
                }
                if(haveData){
                    break;
                }
            }
        }else{
            // Any type other than subscription reads its price from the one-time purchase offer.
            ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                    details.getOneTimePurchaseOfferDetails();
            if(offerDetails == null) return;

            formattedPrice = offerDetails.getFormattedPrice();
            priceCurrencyCode = offerDetails.getPriceCurrencyCode();
            priceAmountMicros = offerDetails.getPriceAmountMicros();
        }
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getProductType() {
        return productType;
    }

    @Override
    public String getFormattedPrice() {
        return formattedPrice;
    }

    @Override
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}

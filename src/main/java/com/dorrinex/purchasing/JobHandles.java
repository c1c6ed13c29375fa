/*
 * Wraps the Play Billing client's listener-based queries in Play services Tasks, so callers can
 * chain or combine them. Each method builds a request, starts the async query and returns a Task.
 * A TaskCompletionSource completes that Task from the listener. On OK the Task holds the returned
 * list. Otherwise it fails with a BillingException whose code is BILLING_UNAVAILABLE or UNKNOWN.
 */
package com.dorrinex.purchasing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JobHandles {

    /** Async Job：查询商品信息 **/
    static Task<List<ProductDetails>> QueryProductDetails(
            BillingClient client,
            String[] productIds,
            String productType
    ) {
        // A null or empty id array yields an already-completed Task holding an empty list. The
        // client is never called in that case, so an unused group of ids costs no request.
        if(productIds == null || productIds.length <= 0){
            //noinspection unchecked
            return Tasks.forResult(Collections.EMPTY_LIST);
        }

        TaskCompletionSource<List<ProductDetails>> source = new TaskCompletionSource<>();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id in one call gets the same product type, so in-app and subscription ids need
        // separate calls.
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        QueryProductDetailsParams productDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        // trySetResult and trySetException return false instead of throwing if the Task is already
        // complete.
        client.queryProductDetailsAsync(productDetailsParams, (billingResult, list) -> {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    source.trySetResult(list);
                    break;
                // Billing-unavailable gets its own code so callers can tell it apart from other
                // failures. Every other non-OK response becomes UNKNOWN, with the client's debug
                // message appended to the text.
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    source.trySetException(
                            new BillingException(ErrorCode.BILLING_UNAVAILABLE, "商品信息获取失败：Billing 不可用"));
                    break;
                default: {
                    String message = "商品信息获取失败：" + billingResult.getDebugMessage();
                    source.trySetException(new BillingException(ErrorCode.UNKNOWN, message));
                }
            }
        });
        return source.getTask();
    }

    /**
     * Async Job：恢复购买
     *
     * @param productType “subs”/“inapp”
     * */
    static Task<List<Purchase>> QueryPurchases(BillingClient client, String productType) {
        TaskCompletionSource<List<Purchase>> source = new TaskCompletionSource<>();

        // Uses the same response mapping as the detail query. OK passes the purchase list through
        // unchanged, and any other code fails the Task with a BillingException.
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                (billingResult, list) -> {
                    switch (billingResult.getResponseCode()) {
                        case BillingClient.BillingResponseCode.OK:
                            source.trySetResult(list);
                            break;
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            source.trySetException(
                                    new BillingException(ErrorCode.BILLING_UNAVAILABLE, "商品信息获取失败：Billing 不可用"));
                            break;
                        default: {
                            String message = "商品信息获取失败：" + billingResult.getDebugMessage();
                            source.trySetException(new BillingException(ErrorCode.UNKNOWN, message));
                        }
                    }
                });
        return source.getTask();
    }
}

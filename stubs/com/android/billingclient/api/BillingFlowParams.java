// Stand-in for Google Play Billing (com.android.billingclient), which cannot run here: only the
// members NativeBillingPlugin calls. See PlayStore for what it knows and how a flow ends.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final String obfuscatedAccountId;
    final SubscriptionUpdateParams subscriptionUpdateParams;
    final List<ProductDetailsParams> productDetailsParamsList;

    BillingFlowParams(Builder builder) {
        obfuscatedAccountId = builder.obfuscatedAccountId;
        subscriptionUpdateParams = builder.subscriptionUpdateParams;
        productDetailsParamsList = builder.productDetailsParamsList;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String obfuscatedAccountId;
        private SubscriptionUpdateParams subscriptionUpdateParams;
        private List<ProductDetailsParams> productDetailsParamsList;

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
            this.subscriptionUpdateParams = params;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.productDetailsParamsList = list;
            return this;
        }

        /**
         * Builds without checks, unlike the library's build, which rejects a missing or empty
         * product details list.
         */
        public BillingFlowParams build() { return new BillingFlowParams(this); }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;
        final SubscriptionProductReplacementParams replacement;

        ProductDetailsParams(ProductDetails productDetails, String offerToken, SubscriptionProductReplacementParams replacement) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
            this.replacement = replacement;
        }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;
            private SubscriptionProductReplacementParams replacement;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public Builder setSubscriptionProductReplacementParams(SubscriptionProductReplacementParams replacement) {
                this.replacement = replacement;
                return this;
            }

            /**
             * Accepts a null product or offer token, while the library requires the product
             * details, and an offer token for subscriptions.
             */
            public ProductDetailsParams build() { return new ProductDetailsParams(productDetails, offerToken, replacement); }
        }

        public static final class SubscriptionProductReplacementParams {
            final String oldProductId;
            final int replacementMode;

            SubscriptionProductReplacementParams(String oldProductId, int replacementMode) {
                this.oldProductId = oldProductId;
                this.replacementMode = replacementMode;
            }

            public static Builder newBuilder() { return new Builder(); }

            public static final class Builder {
                private String oldProductId;
                private int replacementMode;

                public Builder setOldProductId(String oldProductId) {
                    this.oldProductId = oldProductId;
                    return this;
                }

                public Builder setReplacementMode(int replacementMode) {
                    this.replacementMode = replacementMode;
                    return this;
                }

                public SubscriptionProductReplacementParams build() { return new SubscriptionProductReplacementParams(oldProductId, replacementMode); }
            }
        }
    }

    public static final class SubscriptionUpdateParams {
        final String oldPurchaseToken;

        SubscriptionUpdateParams(String oldPurchaseToken) { this.oldPurchaseToken = oldPurchaseToken; }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private String oldPurchaseToken;

            public Builder setOldPurchaseToken(String oldPurchaseToken) {
                this.oldPurchaseToken = oldPurchaseToken;
                return this;
            }

            /**
             * Accepts a null token, while the library's build requires an old purchase token or an
             * original external transaction id.
             */
            public SubscriptionUpdateParams build() { return new SubscriptionUpdateParams(oldPurchaseToken); }
        }
    }
}

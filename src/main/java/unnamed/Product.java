/*
 * Holds a product type string built through Builder, whose build rejects a null type with
 * IllegalArgumentException before constructing the Product.
 */
package unnamed;

public final class Product {
    public final String productType;

    public Product(Builder builder, of1 marker) {
        // Copied at construction, so later setProductType calls on the builder leave this Product
        // unchanged.
        productType = Builder.productTypeOf(builder);
    }

    public static Builder newBuilder() {
        return new Builder(null);
    }

    public final String getProductType() {
        return this.productType;
    }

    public static class Builder {
        public String productType;

        public Builder(mf1 marker) {
        }

        public static String productTypeOf(Builder builder) {
            return builder.productType;
        }

        public Product build() {
            // Only null is refused; an empty string passes.
            if (this.productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            } else {
                return new Product(this, null);
            }
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

    }

}

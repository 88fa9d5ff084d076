/*
 * Enumerates five payment methods, with ordinals following declaration order.
 */
package payment

enum class PaymentMethod {
    AMAZON,
    PAYPAL,
    DANA,
    PAYTM,
    BOLETO;
}

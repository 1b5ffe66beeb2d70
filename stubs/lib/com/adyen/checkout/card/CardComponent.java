/*
 * Stand-in for com.adyen.checkout.card.CardComponent of the Adyen checkout SDK, which no
 * registry here serves. The app only keeps a field of this type (OrderInfoActivity), so the
 * class has no members.
 */
package com.adyen.checkout.card;

public class CardComponent {
}

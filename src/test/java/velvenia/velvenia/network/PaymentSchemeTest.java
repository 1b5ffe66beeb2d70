/*
 * Feeds payments/types answers straight to NetworkAdapter, with no server, and checks the
 * acceptedPaymentSchemes it builds. Each entry with a known vendorId becomes that vendor's scheme
 * class, in answer order, and keeps its ids, UI name and vendor fields. Entries with an unknown,
 * empty or missing vendor are dropped. An empty or missing paytypes list leaves the earlier list
 * in place, while a non-empty one replaces it.
 */
package velvenia.velvenia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import velvenia.velvenia.model.payment.PaymentScheme;
import velvenia.velvenia.model.payment.schemes.AccountQuotaPaymentScheme;
import velvenia.velvenia.model.payment.schemes.AdyenPaymentScheme;
import velvenia.velvenia.model.payment.schemes.EasyPayPaymentScheme;
import velvenia.velvenia.model.payment.schemes.EnvisionWarePaymentScheme;
import velvenia.velvenia.model.payment.schemes.FrisbiiPaymentScheme;
import velvenia.velvenia.model.payment.schemes.VelveniaPaymentScheme;

/** The payments/types answer as NetworkAdapter turns it into the accepted payment schemes. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSchemeTest {
    /**
     * JsonParser.parseString is lenient, so the test JSON can use unquoted names and single-quoted
     * strings.
     */
    private static void answer(NetworkAdapter adapter, String json) {
        adapter.parseAndStorePayTypesJson(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void eachVendorGetsItsSchemeAndOtherEntriesAreSkipped() {
        NetworkAdapter adapter = new NetworkAdapter();
        answer(adapter, "{paytypes:["
                + "{paytypeId:'pt-1',deviceId:'dev-1',typeId:'CARD',enabled:true,ui:{name:'l10n:card-paytype-label',icon:'card'},"
                + "vendor:{vendorId:'ADYEN',allowedPaymentMethods:['scheme','mobilepay']}},"
                + "{typeId:'RELEASE',enabled:true,requiresSecureRelease:true,vendor:{vendorId:'VELVENIA',type:'RELEASE'}},"
                + "{typeId:'ENVISIONWARE',vendor:{vendorId:'ENVISIONWARE'}},"
                + "{typeId:'ACCOUNT_QUOTA',vendor:{vendorId:'ACCOUNT_QUOTA',requirePassword:true}},"
                + "{typeId:'CARD',vendor:{vendorId:'FRISBII',payment_method:'googlepay'}},"
                + "{typeId:'EASYPAY',vendor:{vendorId:'VELVENIA_PAYMENT_CONNECTOR'}},"
                + "{typeId:'CARD',vendor:{vendorId:'PAYPAL'}},{typeId:'CARD',vendor:{}},{typeId:'CARD'}]}");
        List<PaymentScheme> schemes = adapter.acceptedPaymentSchemes;
        // Nine entries go in and six come out: the PAYPAL entry, the one with an empty vendor and
        // the one with no vendor are skipped. Order follows the answer.
        assertEquals(List.of(AdyenPaymentScheme.class, VelveniaPaymentScheme.class, EnvisionWarePaymentScheme.class,
                        AccountQuotaPaymentScheme.class, FrisbiiPaymentScheme.class, EasyPayPaymentScheme.class),
                schemes.stream().map(Object::getClass).collect(Collectors.toList()));
        AdyenPaymentScheme adyen = (AdyenPaymentScheme) schemes.get(0);
        assertEquals("pt-1", adyen.getPaytypeId());
        assertEquals("dev-1", adyen.getDeviceId());
        assertEquals("l10n:card-paytype-label", adyen.getUi().getName());
        assertEquals(List.of("scheme", "mobilepay"), adyen.getVendor().allowedPaymentMethods);
        // The Adyen entry sends no requiresSecureRelease, so the scheme reports false; the
        // VELVENIA RELEASE entry sends true.
        assertTrue(adyen.enabled() && !adyen.requiresSecureRelease());
        assertTrue(schemes.get(1).requiresSecureRelease());
        assertEquals("VELVENIA_PAYMENT_CONNECTOR", schemes.get(5).getVendor().vendorId);
        assertEquals("googlepay", ((FrisbiiPaymentScheme) schemes.get(4)).getVendor().payment_method);
        // Without "enabled" a pay type gets no button.
        assertFalse(schemes.get(2).enabled());

        // An empty or missing list keeps the schemes; a new one replaces them.
        answer(adapter, "{paytypes:[]}");
        answer(adapter, "{}");
        // Checks that the list object itself is kept, not only equal contents, after both the
        // empty and the missing answer.
        assertSame(schemes, adapter.acceptedPaymentSchemes);
        answer(adapter, "{paytypes:[{typeId:'GROUP',enabled:true,vendor:{vendorId:'VELVENIA'}}]}");
        assertEquals("GROUP", adapter.acceptedPaymentSchemes.get(0).getTypeId());
        // The new answer fully replaces the earlier schemes rather than adding to them.
        assertEquals(1, adapter.acceptedPaymentSchemes.size());
    }
}

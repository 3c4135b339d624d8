package com.galvefen.hdb3;

import static com.galvefen.hdb3.UnityHost.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.android.trivialdrivesample.util.PlayStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() throws Exception {
        File catalog = folder.newFile("catalog");
        Files.writeString(catalog.toPath(), "gold_100=$0.99\ngold_500=$3.99\n");
        System.setProperty("billing.catalog", catalog.getPath());
        host.step("launch");
        host.step("InAppInit_U|KEY|true");
    }

    @After
    public void clearCatalog() {
        System.clearProperty("billing.catalog");
    }

    /**
     * Exactly one consume result must have arrived. It must begin with response code 0, hold the
     * sku between commas just before a field that opens with a brace, and close that brace before
     * two empty trailing fields.
     */
    private static void assertConsumed(String sku) {
        List<String> results = received("InAppConsumeResult_J");
        assertEquals(1, results.size());
        String result = results.get(0);
        assertTrue(result, result.startsWith("0,") && result.contains("," + sku + ",{") && result.endsWith("},,"));
    }

    @Test
    public void initReportsSetupAndClosingBeforeConsumptionLeavesItForTheNextInit() throws Exception {
        assertEquals(List.of("true"), received("InAppInitResult_J"));
        assertTrue(received("InAppConsumeResult_J").isEmpty());

        host.step("InAppBuyItem_U|gold_100");
        PlayStore.payNextPurchase();
        ShadowActivity screen = shadowOf(host.controller.get());
        // The purchase screen's result is delivered here rather than through a step, so the main
        // looper does not run before quit; the test then expects no consume result.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        host.step("quit");
        assertTrue(received("InAppConsumeResult_J").isEmpty());

        host.step("launch");
        // After the relaunch the purchase still sits in PlayStore's static owned map, so this init
        // finds it and consumes it.
        host.step("InAppInit_U|KEY|false");
        assertEquals(List.of("true", "true"), received("InAppInitResult_J"));
        assertConsumed("gold_100");
    }

    @Test
    public void failedQuerySendsItsResponseCodeAlone() throws Exception {
        // A missing file makes the catalog read throw, so the inventory query of this second init
        // fails with response code 6.
        System.setProperty("billing.catalog", new File(folder.getRoot(), "missing").getPath());
        host.step("InAppInit_U|KEY|false");
        assertEquals(List.of("6"), received("InAppConsumeResult_J"));
    }

    @Test
    public void getPriceAnswersForCatalogItemsAlone() throws Exception {
        host.step("InAppGetPrice|gold_100");
        host.step("InAppGetPrice|nosuch");
        assertEquals(List.of("gold_100/$0.99"), received("InAppGetPriceResult"));
    }

    @Test
    public void unpaidOrUnavailablePurchaseSendsTheStoreCode() throws Exception {
        host.step("InAppBuyItem_U|gold_500");
        // Finishing the screen without payNextPurchase leaves the purchase unpaid, which gives
        // code 6. An sku missing from the catalog is refused with code 4 before any screen opens.
        host.step("ok");
        host.step("InAppBuyItem_U|nosuch");
        assertEquals(List.of("6", "4"), received("InAppBuyItemResult_J"));
        assertTrue(received("InAppConsumeResult_J").isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumed() throws Exception {
        host.step("InAppBuyItem_U|gold_500");
        PlayStore.payNextPurchase();
        host.step("ok");
        assertTrue(received("InAppBuyItemResult_J").isEmpty());
        assertConsumed("gold_500");
    }
}

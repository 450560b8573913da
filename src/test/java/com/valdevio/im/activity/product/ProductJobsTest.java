package com.valdevio.im.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.AppDriver;
import com.valdevio.im.R;
import com.valdevio.im.StandInServerRule;
import com.valdevio.im.activity.MainActivity;
import com.valdevio.im.dataFramework.manager.AttachmentManager;
import com.valdevio.im.dataFramework.manager.VCardManager;
import com.valdevio.im.dataFramework.model.VCardProduct;
import com.valdevio.im.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Store;

/**
 * Products, service products and orders (issue 18, jobs PR1-PR12), driven through the app's
 * screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Store store() {
        return server.get().getStore();
    }

    private String account(String mobile, String name) {
        AppDriver.register(server.get(), mobile, name, "secret");
        return store().findLogin(mobile).KeyId;
    }

    /** A product of the account logged in, saved through the app's web service, with a picture. */
    private static VCardProduct product(String name, String description, String area) throws Exception {
        VCardProduct product = new VCardProduct();
        product.setName(name);
        product.setProductDesc(description);
        product.setArea(area);
        product.setProductType("2001");
        product.setServiceAccount(((com.valdevio.im.ImApplication) RuntimeEnvironment.getApplication()).getCurrentAccountId());
        product.setServiceTel("555-0101");
        VCardProduct saved = VCardManager.getInstance().getWebService().saveProductToService(product).getItem();
        assertTrue(AttachmentManager.getInstance().addToService(saved.getKeyId(), picture(Color.BLUE)).isSuccess());
        return saved;
    }

    private static File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + color + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The names of the products a product list holds. */
    private static List<String> names(Activity screen, String fragmentTag) {
        ListView list = ((PullToRefreshListView) ((ProductRecommendActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(fragmentTag).getView().findViewById(R.id.list)).getRefreshableView();
        List<String> names = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof VCardProduct) {
                names.add(((VCardProduct) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    private static void waitForNames(Activity screen, String fragmentTag, String... expected) {
        AppDriver.waitUntil(() -> names(screen, fragmentTag).equals(java.util.Arrays.asList(expected)));
    }

    /** PR1: Discover, Good products: all products, a search, then my own products. */
    @Test
    public void browseAndSearchProductsAllAndMine() throws Exception {
        account("13800000101", "Bob");
        account("13800000102", "Ann");
        AppDriver.logIn("13800000101", "secret");
        product("Bolt M8", "Steel bolts", "Springfield");
        product("Oak table", "Solid oak", "Shelbyville");
        AppDriver.logIn("13800000102", "secret");
        product("Bolt cutter", "Cuts bolts", "Ogdenville");
        MainActivity main = AppDriver.logIn("13800000102", "secret");

        main.findViewById(R.id.discover_btn_product).performClick();
        ProductRecommendActivity products = AppDriver.open(main, ProductRecommendActivity.class);
        waitForNames(products, "ProductSearchFragment", "Bolt cutter", "Oak table", "Bolt M8");

        ((EditText) products.findViewById(R.id.topbar_input)).setText("bolt");
        AppDriver.tap(products.findViewById(R.id.topbar_right), products.getString(R.string.act_hint_search));
        waitForNames(products, "ProductSearchFragment", "Bolt cutter", "Bolt M8");

        AppDriver.tap(products.findViewById(R.id.tab), products.getString(R.string.title_product_my));
        waitForNames(products, "MyProductListFragment", "Bolt cutter");
        assertTrue(products.getSupportFragmentManager().findFragmentByTag("ProductSearchFragment").isHidden());
    }
}

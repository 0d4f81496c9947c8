/*
 * Robolectric tests for the map screen that picks a shop's position. The screen lists places near
 * the device, searches places by text, posts the chosen PoiInfo on EventBus and finishes, and can
 * move its map to the centre of the current city. The first test subscribes itself to EventBus to
 * catch the posted PoiInfo in picked. Both tests wait for the nearby list to fill before acting,
 * since it depends on a reverse geocode, and destroy the controller at the end.
 */
package com.selrivio.seller.func.login.chooseposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.selrivio.seller.R;
import com.selrivio.seller.Wait;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChoosePositionActivityTest {
    /**
     * Set by onPoiPicked when the activity posts a PoiInfo; it stays null until then.
     */
    private PoiInfo picked;

    @Subscribe
    public void onPoiPicked(PoiInfo poi) {
        picked = poi;
    }

    /**
     * Reads a text view inside the row currently laid out at that position; getChildAt gives null
     * for a row that is not laid out, and the call then throws.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyListAndSearchedPlaceIsPosted() {
        // Registered before the activity is built so the PoiInfo posted on a pick is not missed,
        // and unregistered at the end.
        EventBus.getDefault().register(this);
        ActivityController<ChoosePositionActivity> controller = Robolectric.buildActivity(ChoosePositionActivity.class).setup();
        ChoosePositionActivity activity = controller.get();

        // The device stands at 人民广场: the reverse geocode lists the places around it, nearest first.
        RecyclerView pois = activity.findViewById(R.id.rv_choose_position_poi);
        Wait.until(() -> pois.getChildCount() > 0);
        assertEquals("人民广场", text(pois, 0, R.id.tv_item_choose_position_name));
        assertEquals("人民大道120号", text(pois, 0, R.id.tv_item_choose_position_address));

        EditText search = activity.findViewById(R.id.et_choose_position_search);
        search.requestFocus();
        search.setText("小区");
        RecyclerView results = activity.findViewById(R.id.rv_choose_position_search);
        Wait.until(() -> results.getChildCount() > 0);
        assertEquals("福安小区", text(results, 0, R.id.tv_item_choose_position_search_name));
        // The distance is three digits followed by m, so the first result is shown as between 100
        // and 999 metres away.
        assertTrue(text(results, 0, R.id.tv_item_choose_position_search_distance).matches("\\d{3}m"));

        results.getChildAt(0).performClick();
        assertEquals("福安小区", picked.name);
        // Picking a result also finishes the screen.
        assertTrue(activity.isFinishing());
        controller.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void currentCityRowMovesTheMapToTheCity() {
        ActivityController<ChoosePositionActivity> controller = Robolectric.buildActivity(ChoosePositionActivity.class).setup();
        ChoosePositionActivity activity = controller.get();
        RecyclerView pois = activity.findViewById(R.id.rv_choose_position_poi);
        Wait.until(() -> pois.getChildCount() > 0);
        TextView city = activity.findViewById(R.id.tv_choose_region_current_city);
        assertEquals("上海", city.getText().toString());

        // The map leaves the device's own position for the centre of its city.
        BaiduMap map = ((MapView) activity.findViewById(R.id.mv_choose_position)).getMap();
        // Latitude before the click; any change after it shows the map has moved.
        double fix = map.getMapStatus().target.latitude;
        city.performClick();
        Wait.until(() -> map.getMapStatus().target.latitude != fix);
        controller.destroy();
    }
}

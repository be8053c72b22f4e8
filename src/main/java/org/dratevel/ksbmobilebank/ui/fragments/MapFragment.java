/*
 * setServiceObjects stores the list and the selected index in static fields, which onCreateView
 * and MarkerView.onDraw both read. onCreateView stacks an address TextView above a MarkerView that
 * fills the remaining height. On every draw, onDraw projects each object's offset from the chosen
 * one onto a flat plane centred in the view. It scales the plane so the farthest object fits,
 * paints every object in the app colour, then paints the chosen one again as a larger red dot.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.mbs.api.bean.ServiceObject;

/**
 * Branches and ATMs around the chosen one, drawn without map tiles: a marker per object placed by
 * its coordinates, the chosen one larger in the centre, and its address above.
 */
public class MapFragment extends CustomFragment {

    /**
     * Shared by the fragment and its nested view; they hold whatever the last setServiceObjects
     * call passed.
     */
    private static List<ServiceObject> serviceObjects;
    private static int selectedIndex;

    /**
     * Must be called before the fragment is shown.
     */
    public static void setServiceObjects(List<ServiceObject> objects, int selectedIndex) {
        serviceObjects = objects;
        MapFragment.selectedIndex = selectedIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView address = new TextView(getActivity());
        // Converts 16 dp to pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        address.setPadding(padding, padding, padding, padding);
        address.setText(serviceObjects.get(selectedIndex).getAddress());
        layout.addView(address);
        layout.addView(new MarkerView(getActivity()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    private static class MarkerView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MarkerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            ServiceObject chosen = serviceObjects.get(selectedIndex);
            // A degree of longitude shrinks with the cosine of the latitude.
            double cos = Math.cos(Math.toRadians(chosen.getLatitude()));
            // Largest offset from the chosen object, in latitude degrees; the longitude offsets
            // are already scaled by cos, so both axes share one unit.
            double farthest = 0;
            for (ServiceObject object : serviceObjects) {
                farthest = Math.max(farthest, Math.max(Math.abs(object.getLatitude() - chosen.getLatitude()),
                        Math.abs(object.getLongitude() - chosen.getLongitude()) * cos));
            }
            float radius = 6 * getResources().getDisplayMetrics().density;
            // The farthest object lands two radii inside the nearer edge.
            double scale = farthest == 0 ? 0 : (Math.min(getWidth(), getHeight()) / 2 - 2 * radius) / farthest;
            paint.setColor(getResources().getColor(R.color.app_main_color));
            for (ServiceObject object : serviceObjects) {
                canvas.drawCircle((float) (getWidth() / 2 + (object.getLongitude() - chosen.getLongitude()) * cos * scale),
                        (float) (getHeight() / 2 - (object.getLatitude() - chosen.getLatitude()) * scale), radius, paint);
            }
            paint.setColor(Color.RED);
            // Drawn last, so the chosen object's red marker covers its own app-colour dot and any
            // overlapping neighbours.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, 2 * radius, paint);
        }
    }
}

/*
 * Lists five accessories in a ListView through AccessoriesAdapter, each with an id, an icon and a
 * name and description from string resources. Picking the item with id 0 or 1 opens a pairing or
 * headset screen for a result under request code 20; any other id only shows a "wait" toast. When
 * that child screen returns RESULT_OK, this screen passes RESULT_OK to its own caller and closes.
 */
package com.belsazo.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belsazo.sdk.adapter.AccessoriesAdapter;
import com.belsazo.sdk.bean.Accessory;

import java.util.ArrayList;

public class AccessoriesActivity extends BaseActivity {

    private AccessoriesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessories);
        setPageName("AccessoriesActivity");
        init();
    }

    private void init() {
        ListView list = (ListView) findViewById(R.id.list);

        // onItemClick switches on the ids 0 to 4, so changing an id here changes which screen an
        // item opens, whatever its list position.
        ArrayList<Accessory> data = new ArrayList<>();

        data.add(new Accessory(0, R.drawable.ic_bolt,
                getResources().getText(R.string.accessories_product_bolt).toString(),
                getResources().getText(R.string.accessories_description_bolt).toString()));

        data.add(new Accessory(1, R.drawable.ic_shine,
                getResources().getText(R.string.accessories_product_shine).toString(),
                getResources().getText(R.string.accessories_description_shine).toString()));

        data.add(new Accessory(2, R.drawable.ic_bag,
                getResources().getText(R.string.accessories_product_bag).toString(),
                getResources().getText(R.string.accessories_description_bag).toString()));

        data.add(new Accessory(3, R.drawable.ic_watch,
                getResources().getText(R.string.accessories_product_watch).toString(),
                getResources().getText(R.string.accessories_description_watch).toString()));

        data.add(new Accessory(4, R.drawable.ic_lamp,
                getResources().getText(R.string.accessories_product_lamp).toString(),
                getResources().getText(R.string.accessories_description_lamp).toString()));

        adapter = new AccessoriesAdapter(this, data);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Looks the item up through the adapter by the clicked position, then dispatches
                // on its id field rather than on the position.
                Accessory accessory = (Accessory) adapter.getItem(position);
                if (accessory != null) {
                    switch (accessory.id) {
                        case 0:
                            // Both launched screens use request code 20, so onActivityResult
                            // treats them the same way.
                            Intent intent = new Intent(AccessoriesActivity.this, PairBluetoothActivity.class);
                            startActivityForResult(intent, 20);
                            break;
                        case 1:
                            intent = new Intent(AccessoriesActivity.this, ShineHeadsetActivity.class);
                            startActivityForResult(intent, 20);
                            break;
                        default:
                            Toast.makeText(AccessoriesActivity.this, R.string.accessories_wait,
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 20 is handled; any other code, or a result other than RESULT_OK such
        // as a cancel, leaves this screen open.
        switch (requestCode) {
            case 20:
                if (resultCode == RESULT_OK) {
                    // Sets the result before finishing, so the screen that started this one also
                    // sees RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}

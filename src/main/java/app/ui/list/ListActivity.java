/*
 * Activity that caches the view with id android.R.id.list after each setContentView(int) call.
 * getListView returns null before that call, and the View overloads of setContentView leave the
 * field unchanged.
 */
package app.ui.list;

import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class ListActivity extends AppCompatActivity {
    public ListView listView;

    public ListView getListView() {
        return listView;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        listView = (ListView) findViewById(android.R.id.list);
    }
}

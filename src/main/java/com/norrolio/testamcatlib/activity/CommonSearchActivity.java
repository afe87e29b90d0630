package com.norrolio.testamcatlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.model.SearchModel;
import com.norrolio.testamcatlib.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Searchable list of the choices of a registration field ("Searching List"). With
 * actionSingleSearch a tap returns that item as "selectedItem"; with actionMultipleSearch taps
 * toggle items, and Done or Back return the selection as "Searched List" with the field "name".
 */
public class CommonSearchActivity extends AppCompatActivity {

    private ArrayList<SearchModel> searchingList;
    private final ArrayList<SearchModel> searchedList = new ArrayList<>();
    private final ArrayList<SearchModel> shownList = new ArrayList<>();
    private boolean isMultipleSearch;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_search);
        isMultipleSearch = "actionMultipleSearch".equals(getIntent().getAction());
        searchingList = (ArrayList<SearchModel>) getIntent().getSerializableExtra("Searching List");
        if (searchingList == null) {
            searchingList = new ArrayList<>();
        }
        ArrayList<SearchModel> alreadySearched = (ArrayList<SearchModel>) getIntent().getSerializableExtra("Searched List");
        if (alreadySearched != null) {
            searchedList.addAll(alreadySearched);
        }

        listView = findViewById(R.id.list_common_search);
        listView.setChoiceMode(isMultipleSearch ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchModel item = shownList.get(position);
                if (isMultipleSearch) {
                    int index = indexOfKey(searchedList, item.getKey());
                    if (index >= 0) {
                        searchedList.remove(index);
                    } else {
                        searchedList.add(item);
                    }
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("selectedItem", (Parcelable) item));
                    finish();
                }
            }
        });

        SearchView searchView = findViewById(R.id.search_view_common_search);
        searchView.setQueryHint(CommonUtils.findString("searchView_hint_text", R.string.searchView_hint_text));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                showList(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                showList(newText);
                return false;
            }
        });

        Button doneButton = findViewById(R.id.btn_done_common_search);
        doneButton.setText(CommonUtils.findString("btnTextOK", R.string.btnTextOK));
        doneButton.setVisibility(isMultipleSearch ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        showList("");
    }

    private static int indexOfKey(ArrayList<SearchModel> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey() != null && list.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The items whose text contains the query, in any case; chosen items stay checked.
     */
    private void showList(String query) {
        shownList.clear();
        ArrayList<String> values = new ArrayList<>();
        for (SearchModel item : searchingList) {
            if (item.getValue() != null && item.getValue().toLowerCase().contains(query.toLowerCase())) {
                shownList.add(item);
                values.add(item.getValue());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, isMultipleSearch ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, values));
        for (int i = 0; isMultipleSearch && i < shownList.size(); i++) {
            listView.setItemChecked(i, indexOfKey(searchedList, shownList.get(i).getKey()) >= 0);
        }
    }

    private void returnSelection() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("Searched List", searchedList);
        data.putExtra("name", getIntent().getStringExtra("name"));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A cancelled multi-select would close the registration screen, so Back keeps the selection.
     */
    @Override
    public void onBackPressed() {
        if (isMultipleSearch) {
            returnSelection();
        } else {
            super.onBackPressed();
        }
    }
}

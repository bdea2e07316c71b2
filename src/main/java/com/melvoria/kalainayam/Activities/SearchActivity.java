package com.melvoria.kalainayam.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.melvoria.kalainayam.Adapter.SearchListViewAdapter;
import com.melvoria.kalainayam.Model.SearchUserListData;
import com.melvoria.kalainayam.Model.SearchUserListDatum;
import com.melvoria.kalainayam.Network.ApiServices;
import com.melvoria.kalainayam.Network.ServiceGenerator;
import com.melvoria.kalainayam.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists every registered user. The search field's text filters the list by name as it is typed,
 * and a tap on a row opens that user's profile (SearchListViewAdapter does that).
 */
public class SearchActivity extends AppCompatActivity {
    ListView listView;
    SearchView editsearch;
    SearchListViewAdapter adapter;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle("Search");

        listView = (ListView) findViewById(R.id.listview);
        editsearch = (SearchView) findViewById(R.id.search);

        if (progressDialog == null) {
            progressDialog = LoginActivity.createProgressDialog(SearchActivity.this);
            progressDialog.show();
        } else {
            progressDialog.show();
        }

        getSearchUserList();

        editsearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list arrives after the request, so text typed before then is not applied.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });
    }

    private void getSearchUserList() {
        ApiServices apiServices = ServiceGenerator.createService(ApiServices.class);
        Call<SearchUserListData> call = apiServices.getSearchUserList();
        call.enqueue(new Callback<SearchUserListData>() {
            @Override
            public void onResponse(Call<SearchUserListData> call, Response<SearchUserListData> response) {
                int statusCode = response.code();
                SearchUserListData searchUserListData = response.body();
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (statusCode == 200) {
                    if (searchUserListData.getResults() != null) {
                        List<SearchUserListDatum> searchUserList = searchUserListData.getResults();
                        adapter = new SearchListViewAdapter(SearchActivity.this, searchUserList);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SearchActivity.this, searchUserListData.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SearchActivity.this, "Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SearchUserListData> call, Throwable t) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(SearchActivity.this, "Network Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

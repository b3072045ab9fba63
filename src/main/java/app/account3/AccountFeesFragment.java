/*
 * Lists the patron's fees, fetched from the ebook service or from the library system depending on
 * a flag kept in the fragment arguments. onCreateView builds an empty list and the paging buttons,
 * then starts the first load. Each load shows the progress bar and passes this fragment as the
 * callback. The sources answer through onAccountFees, onAccountFeesError or onSessionTimeout,
 * which hide the progress bar and switch between the fees card and the no-fees label. The paging
 * buttons ask the same source for the previous or next page, and each result replaces the adapter.
 */
package app.account3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;

import java.util.ArrayList;

import app.ils.IlsProvider;
import app.init.AnalyticsEvents;
import app.records.ui.FeesListAdapter;
import callbacks.AccountFeesCallback;
import ebook.EbookFacade;

/**
 * A fragment representing a list of fees .
 */
public class AccountFeesFragment extends Fragment implements FeesListAdapter.FeesListListener, AccountFeesCallback {

    /**
     * Restored from the fragment arguments in onCreate; false when no arguments are set.
     */
    Boolean ebookAccount = false;

    /**
     * Nothing in the class changes this value, so the list always gets a linear layout.
     */
    private int columnCount = 1;

    private RecyclerView feesList;
    private View feesCardView;
    private TextView noFeesLabel;
    private ProgressBar progressBar;

    private TextView feesHeaderText;
    private ImageButton previousPageButton;
    private ImageButton nextPageButton;


    /**
     * This points at the fragment between onAttach and onDetach. Each adapter is given it, so fee
     * selections reach onFeeSelected.
     */
    private FeesListAdapter.FeesListListener listener;

    /**
     * Creates a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment AccountFeesFragment.
     */
    public static AccountFeesFragment newInstance(Boolean ebookAccount) {
        AccountFeesFragment fragment = new AccountFeesFragment();
        // The flag is set both on the field and in the arguments. The field copy serves this
        // instance, while the argument copy is what onCreate restores after the system recreates
        // the fragment through the empty constructor. A null flag is stored in the arguments as
        // false.
        fragment.ebookAccount = ebookAccount;
        Bundle args = new Bundle();
        args.putBoolean("ebookAccount", ebookAccount != null && ebookAccount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AccountFeesFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because newInstance always writes the key, a fragment made there reads back a non-null
        // value here, replacing a null field so that loadFees can unbox it.
        if (getArguments() != null && getArguments().containsKey("ebookAccount")) {
            ebookAccount = getArguments().getBoolean("ebookAccount");
        }
    }

    /**
     * Shows the progress bar and asks the chosen source for fees. The result arrives through one
     * of the callback methods, each of which hides the bar again.
     */
    private void loadFees() {

        progressBar.setVisibility(View.VISIBLE);

        if(ebookAccount) {
            EbookFacade.fetchAccountFees(this);
        }
        else {
            IlsProvider.fetchAccountFees(this);
        }
    }


    /**
     * Like loadFees, but asks for the page before the current one. No page number is passed, so
     * the source itself tracks which page is current.
     */
    private void loadPreviousPage() {

        progressBar.setVisibility(View.VISIBLE);

        if(ebookAccount) {
            EbookFacade.prevAccountFeesPage(this);
        }
        else {
            IlsProvider.fetchPreviousFees(this);
        }
    }



    private void loadNextPage() {

        progressBar.setVisibility(View.VISIBLE);

        if(ebookAccount) {
            EbookFacade.nextAccountFeesPage(this);
        }
        else {
            IlsProvider.fetchNextFees(this);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsEvents.trackEvent("AccountFees");

        View view = inflater.inflate(R.layout.fragment_account_fees_list, container, false);

        noFeesLabel = view.findViewById(R.id.no_fees_label);


        progressBar = view.findViewById(R.id.account_fees_progress);


        Context context = view.getContext();
        feesCardView = view.findViewById(R.id.fees_card_view);
        feesCardView.setVisibility(View.GONE);

        feesHeaderText = view.findViewById(R.id.fees_header_text_view);

        previousPageButton = (ImageButton) view.findViewById(R.id.previous_fees_page_button);
        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPreviousPage();
            }
        });

        nextPageButton = (ImageButton) view.findViewById(R.id.next_fees_page_button);
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });


        feesList = view.findViewById(R.id.fees_list);

        if (columnCount <= 1) {
            feesList.setLayoutManager(new LinearLayoutManager(context));
        } else {
            feesList.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        // The list starts with an empty adapter so it has one before any results arrive.
        feesList.setAdapter(new FeesListAdapter(new ArrayList<>(), listener));



        // Loading starts only after every view that the callbacks touch has been looked up.
        loadFees();

        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }



    @Override
    public void onAccountFeesError(String feesError) {
        // On error the progress bar hides and the no-fees label shows, while the card and list
        // keep whatever they showed before.
        progressBar.setVisibility(View.GONE);
        noFeesLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSessionTimeout() {
        // The activity's session-expired handling takes over, and the list is left as it was.
        progressBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).showSessionExpired();
    }

    @Override
    public void onAccountFees(ArrayList<Object> feesObjects, int first, int last, int total) {

        // Each response replaces the adapter, so the list holds only the latest page.
        feesList.setAdapter(new FeesListAdapter(feesObjects, listener));

        progressBar.setVisibility(View.GONE);

        if(feesObjects.size() == 0) {
            feesCardView.setVisibility(View.GONE);

            feesList.setVisibility(View.INVISIBLE);
            noFeesLabel.setVisibility(View.VISIBLE);
        }
        else {


            // The paging buttons appear only when the total is above 30. For example, a total of
            // 25 hides both buttons and a total of 45 shows both.
            if(total > 30) {
                previousPageButton.setVisibility(View.VISIBLE);
                nextPageButton.setVisibility(View.VISIBLE);
            } else {
                previousPageButton.setVisibility(View.INVISIBLE);
                nextPageButton.setVisibility(View.INVISIBLE);
            }

            feesCardView.setVisibility(View.VISIBLE);

            // The header fills GLOBAL_RESULTS_RANGE with first, last and total, for example 1, 30
            // and 45 for the first page of 45 fees.
            feesHeaderText.setText(getContext().getResources().getString(R.string.GLOBAL_RESULTS_RANGE, first, last, total));

            feesList.setVisibility(View.VISIBLE);
            noFeesLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Selecting a fee does nothing on this screen.
     */
    @Override
    public void onFeeSelected(Object item) {
    }

}

/*
 * Lets the user enter or edit a saved card, which has a number, a description and one type picked
 * from sixteen radio buttons. onCreate binds the views and fills the number from a "tsc" extra.
 * The "action" extra then decides the rest: for a new card it attaches a save listener, and for an
 * edit it loads the card by its "db_id", checks the matching type button and attaches an update
 * listener. readCard turns the form back into a Card by mapping the checked button to a type
 * string. The edit branch matches those same strings, so the two chains must stay in step.
 */
package com.dalbelia.metrovalencia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import com.dalbelia.metrovalencia.card.TimeParser;
import com.dalbelia.metrovalencia.card.Card;
import com.dalbelia.metrovalencia.card.CardStore;

public class CardEditActivity extends AppCompatActivity {

    /**
     * Type buttons bound in onCreate to radio0 through radio5, each mapped to one type string in
     * readCard and back again in the edit branch.
     */
    RadioButton majorCardButton;
    RadioButton pers1CardButton;
    RadioButton pers3CardButton;
    RadioButton plastic2CardButton;
    RadioButton plastic1CardButton;
    RadioButton paperCardButton;

    /**
     * Further type buttons, bound to radio6 through radio10.
     */
    RadioButton plastic3CardButton;
    RadioButton pers2CardButton;
    RadioButton paperCard2Button;
    RadioButton paperCard3Button;
    RadioButton paperCardYellowButton;

    /**
     * The five emt type buttons, bound to radio11 through radio15.
     */
    RadioButton emtCard1Button;
    RadioButton emtCard2Button;
    RadioButton emtCard3Button;
    RadioButton emtCard4Button;
    RadioButton emtCard5Button;

    /**
     * Number and description inputs, read by readCard and filled from the tsc extra or from a
     * stored card.
     */
    TextView cardIdView;
    TextView cardDescriptionView;

    // Builds a card from the entered number and description and the checked card type.
    static Card readCard(CardEditActivity activity) {
        // Stays empty when no type button is checked, and the card is then built with that value.
        String cardType = "";
        String cardNumber = activity.cardIdView.getText().toString();
        String description = activity.cardDescriptionView.getText().toString();
        // The first checked button in this order wins; for example, with only radio3 checked the
        // type becomes plastic2_card.
        if (activity.majorCardButton.isChecked()) {
            cardType = "major_card";
        }
        else if (activity.pers1CardButton.isChecked()) {
            cardType = "pers1_card";
        }
        else if (activity.pers3CardButton.isChecked()) {
            cardType = "pers3_card";
        }
        else if (activity.plastic2CardButton.isChecked()) {
            cardType = "plastic2_card";
        }
        else if (activity.plastic1CardButton.isChecked()) {
            cardType = "plastic1_card";
        }
        else if (activity.paperCardButton.isChecked()) {
            cardType = "paper_card";
        }
        else if (activity.plastic3CardButton.isChecked()) {
            cardType = "plastic3_card";
        }
        else if (activity.pers2CardButton.isChecked()) {
            cardType = "pers2_card";
        }
        else if (activity.paperCard2Button.isChecked()) {
            cardType = "paper_card_2";
        }
        else if (activity.paperCard3Button.isChecked()) {
            cardType = "paper_card_3";
        }
        else if (activity.paperCardYellowButton.isChecked()) {
            cardType = "paper_card_yellow";
        }
        else if (activity.emtCard1Button.isChecked()) {
            cardType = "emt_card1";
        }
        else if (activity.emtCard2Button.isChecked()) {
            cardType = "emt_card2";
        }
        else if (activity.emtCard3Button.isChecked()) {
            cardType = "emt_card3";
        }
        else if (activity.emtCard4Button.isChecked()) {
            cardType = "emt_card4";
        }
        else if (activity.emtCard5Button.isChecked()) {
            cardType = "emt_card5";
        }
        // Both fields are passed as raw text, with no trimming or validation here.
        return new Card(cardNumber, description, cardType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_edit);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // One store per activity instance, handed to whichever save listener is attached below and
        // used directly for the edit lookup.
        CardStore cardStore = new CardStore(this);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout_editcard);
        // The layout itself can take focus ahead of its children, so a text field need not hold
        // focus when the screen opens.
        mainLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mainLayout.setFocusableInTouchMode(true);

        majorCardButton = (RadioButton) findViewById(R.id.radio0);
        pers1CardButton = (RadioButton) findViewById(R.id.radio1);
        pers3CardButton = (RadioButton) findViewById(R.id.radio2);
        plastic2CardButton = (RadioButton) findViewById(R.id.radio3);
        plastic1CardButton = (RadioButton) findViewById(R.id.radio4);
        paperCardButton = (RadioButton) findViewById(R.id.radio5);

        plastic3CardButton = (RadioButton) findViewById(R.id.radio6);
        pers2CardButton = (RadioButton) findViewById(R.id.radio7);
        paperCard2Button = (RadioButton) findViewById(R.id.radio8);
        paperCard3Button = (RadioButton) findViewById(R.id.radio9);
        paperCardYellowButton = (RadioButton) findViewById(R.id.radio10);

        emtCard1Button = (RadioButton) findViewById(R.id.radio11);
        emtCard2Button = (RadioButton) findViewById(R.id.radio12);
        emtCard3Button = (RadioButton) findViewById(R.id.radio13);
        emtCard4Button = (RadioButton) findViewById(R.id.radio14);
        emtCard5Button = (RadioButton) findViewById(R.id.radio15);

        cardIdView = (TextView) findViewById(R.id.dialog_card_id);
        cardDescriptionView = (TextView) findViewById(R.id.dialog_card_description);

        // The tsc number is filled in before the action is checked, so in the edit branch the
        // stored card number overwrites it.
        String action = getIntent().getStringExtra("action");
        String tsc = getIntent().getStringExtra("tsc");
        if (tsc != null) {
            cardIdView.setText(tsc);
        }
        // With no action extra none of the branches below run, and no click listener is set on the
        // save button.
        if (action != null) {
            // Both new-card actions take the same path and attach the same save listener.
            if (action.equals("new_card") || action.equals("new_card_tsc")) {
                Button saveButton = (Button) findViewById(R.id.button_save);
                saveButton.setOnClickListener(new FavouriteSaveClickListener(this, cardStore));
            }
            else if (action.equals("edit_card")) {
                // -1 is the fallback when the extra is absent, so a missing id shows a toast and
                // closes the screen before the database is queried.
                int id = getIntent().getIntExtra("db_id", -1);
                if (id == -1) {
                    TimeParser.showToast(CardEditActivity.this, "Error reading cards!");
                    finish();
                    return;
                }
                // The card is looked up by its database id, and its number and description replace
                // any prefilled text.
                Card entry = cardStore.database.getCard(id);
                cardIdView.setText(entry.cardNumber);
                cardDescriptionView.setText(entry.description);

                // The stored image name is matched against the same strings readCard produces; a
                // name that matches no branch leaves the type buttons untouched.
                String cardType = entry.imageName;
                if (cardType.equals("major_card")) {
                    majorCardButton.setChecked(true);
                }
                else if (cardType.equals("pers1_card")) {
                    pers1CardButton.setChecked(true);
                }
                else if (cardType.equals("pers3_card")) {
                    pers3CardButton.setChecked(true);
                }
                else if (cardType.equals("plastic2_card")) {
                    plastic2CardButton.setChecked(true);
                }
                else if (cardType.equals("plastic1_card")) {
                    plastic1CardButton.setChecked(true);
                }
                else if (cardType.equals("paper_card")) {
                    paperCardButton.setChecked(true);
                }
                else if (cardType.equals("plastic3_card")) {
                    plastic3CardButton.setChecked(true);
                }
                else if (cardType.equals("pers2_card")) {
                    pers2CardButton.setChecked(true);
                }
                else if (cardType.equals("paper_card_2")) {
                    paperCard2Button.setChecked(true);
                }
                else if (cardType.equals("paper_card_3")) {
                    paperCard3Button.setChecked(true);
                }
                else if (cardType.equals("paper_card_yellow")) {
                    paperCardYellowButton.setChecked(true);
                }
                else if (cardType.equals("emt_card1")) {
                    emtCard1Button.setChecked(true);
                }
                else if (cardType.equals("emt_card2")) {
                    emtCard2Button.setChecked(true);
                }
                else if (cardType.equals("emt_card3")) {
                    emtCard3Button.setChecked(true);
                }
                else if (cardType.equals("emt_card4")) {
                    emtCard4Button.setChecked(true);
                }
                else if (cardType.equals("emt_card5")) {
                    emtCard5Button.setChecked(true);
                }

                Button saveButton = (Button) findViewById(R.id.button_save);
                // The update listener receives the database id that was loaded above.
                saveButton.setOnClickListener(new CardUpdateClickListener(this, id, cardStore));
            }
            else {
                // Any other action value closes the screen at once.
                finish();
            }
        }
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard using the focused view's window token; with no focused view
        // nothing is hidden.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, but returning true still lets the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
                // Goes up to the parent activity; nothing in the form is saved on this path.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}

/*
 * Shows a bottom sheet dialog with a title, two tappable cards with tinted icons and a feedback
 * text, and reports which card the user taps. The init block inflates and sets the layout.
 * onCreate fills in the strings and icon tints when the dialog is first created. setupAndShow
 * attaches the card and dismiss callbacks, then shows the sheet. The view properties look up their
 * views on every access, so they work only once init has set the layout.
 */
package com.melvinia.beacon.internal.presentation.ui.article.rating

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.util.applyBeaconColor
import com.melvinia.beacon.ui.R
import org.koin.core.inject

internal class EscalationBottomSheet(context: Context) : BottomSheetDialog(
    context,
    R.style.hs_beacon_BottomSheetDialog
), KoinAware {

    private val texts: StringResolver by inject()
    /**
     * Each getter calls findViewById on every read and throws a NullPointerException if the
     * inflated layout lacks the id.
     */
    private val escalationTitle: TextView get() = findViewById(R.id.escalationTitle)!!
    private val escalationCardSearch: View get() = findViewById(R.id.escalationCardSearch)!!
    private val escalationCardSearchTitle: TextView get() = findViewById(R.id.escalationCardSearchTitle)!!
    private val escalationCardSearchMessage: TextView get() = findViewById(R.id.escalationCardSearchMessage)!!
    private val escalationSearchIcon: ImageView get() = findViewById(R.id.escalationSearchIcon)!!
    private val escalationCardTalk: View get() = findViewById(R.id.escalationCardTalk)!!
    private val escalationCardTalkTitle: TextView get() = findViewById(R.id.escalationCardTalkTitle)!!
    private val escalationCardTalkMessage: TextView get() = findViewById(R.id.escalationCardTalkMessage)!!
    private val escalationTalkIcon: ImageView get() = findViewById(R.id.escalationTalkIcon)!!
    private val feedbackText: TextView get() = findViewById(R.id.hs_beacon_feedbackText)!!
    private val iconStyle: BeaconColors by inject()

    init {
        // The layout is inflated with no parent and set as the dialog content here, so the card
        // views exist before setupAndShow attaches listeners to them.
        val view = View.inflate(context, R.layout.hs_beacon_view_article_rating_bar_negative, null)
        setContentView(view)
    }

    private fun bindIcons() {
        escalationSearchIcon.applyBeaconColor(iconStyle, tintBackground = true)
        escalationTalkIcon.applyBeaconColor(iconStyle, tintBackground = true)
    }

    /**
     * The card callback runs before dismiss, so the sheet's dismiss listener fires only after the
     * caller has handled the tap; a null callback just closes the sheet.
     */
    private fun handleClick(view: View, onClick: ((View) -> Unit)?) {
        onClick?.invoke(view)
        dismiss()
    }

    private fun bindTexts() {
        escalationTitle.text = texts.escalationTitleText()

        escalationCardSearchTitle.text = texts.escalationSearchTitleText()
        escalationCardSearchMessage.text = texts.escalationSearchMessageText()

        escalationCardTalkTitle.text = texts.escalationTalkTitleText()
        escalationCardTalkMessage.text = texts.escalationTalkMessageText()

        feedbackText.text = texts.feedbackButtonText()
    }

    /**
     * Runs when the dialog is first shown, after the layout from init is already in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindTexts()
        bindIcons()
    }

    /**
     * Wires the card callbacks and shows the sheet; [onDismiss] runs once, on dismiss and on cancel.
     */
    fun setupAndShow(
        onSearchClick: (View) -> Unit,
        onTalkClick: (View) -> Unit,
        onDismiss: (() -> Unit)?
    ) {
        // A cancelled sheet is dismissed too, so the dismiss listener runs onDismiss whichever way
        // the sheet closes.
        setOnDismissListener { onDismiss?.invoke() }

        escalationCardSearch.setOnClickListener {
            handleClick(it, onSearchClick)
        }

        escalationCardTalk.setOnClickListener {
            handleClick(it, onTalkClick)
        }

        // Showing the dialog triggers onCreate the first time, which binds the texts and icons.
        show()
    }
}

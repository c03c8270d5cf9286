/*
 * Writes lists as plain text while HTML is parsed. replaceHtmlListTagsWithCustomListTags must
 * rename the tags first. handleTag then keeps a stack of open lists: it pushes on each list open,
 * pops on each close and writes a prefix when an item opens. The stack lives in the instance, so
 * each parse needs a fresh handler.
 */
package com.melvinia.beacon.internal.presentation.extensions

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * Draws HTML lists as text: a bullet before each item of a list, its number before each item of a
 * numbered one, nested lists indented. The list tags must first be renamed to the custom ones, as
 * Html handles ul, ol and li itself.
 */
internal class HtmlListTagHandler : Html.TagHandler {
    // The next number of each open list, innermost last; null for a bulleted list.
    private val openLists = mutableListOf<Int?>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        when (tag) {
            UNORDERED_LIST -> if (opening) openLists.add(null) else closeList(output)
            ORDERED_LIST -> if (opening) openLists.add(1) else closeList(output)
            // Closing item tags are ignored; the next item or the list's close supplies the line
            // break.
            LIST_ITEM -> if (opening) openItem(output)
        }
    }

    private fun openItem(output: Editable) {
        if (output.isNotEmpty() && output.last() != '\n') output.append('\n')
        // The indent is two spaces per nesting level past the first. An item outside any list
        // finds the stack empty, so it gets no indent and a bullet.
        output.append("  ".repeat((openLists.size - 1).coerceAtLeast(0)))
        val number = openLists.lastOrNull()
        if (number == null) {
            output.append("• ")
        } else {
            output.append("$number. ")
            // For example, the items of an ordered list read "1. ", "2. ", "3. " as the stored
            // number advances after each one.
            openLists[openLists.size - 1] = number + 1
        }
    }

    private fun closeList(output: Editable) {
        // A close with no open list is ignored rather than failing.
        openLists.removeLastOrNull()
        if (output.isNotEmpty() && output.last() != '\n') output.append('\n')
    }

    companion object {
        private const val UNORDERED_LIST = "beacon_ul"
        private const val ORDERED_LIST = "beacon_ol"
        private const val LIST_ITEM = "beacon_li"

        fun replaceHtmlListTagsWithCustomListTags(html: String): String =
            html.replace(Regex("<(/?)ul\\b", RegexOption.IGNORE_CASE), "<$1$UNORDERED_LIST")
                .replace(Regex("<(/?)ol\\b", RegexOption.IGNORE_CASE), "<$1$ORDERED_LIST")
                .replace(Regex("<(/?)li\\b", RegexOption.IGNORE_CASE), "<$1$LIST_ITEM")
    }
}

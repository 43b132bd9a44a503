/*
 * Builds the markup of DOT HTML-like labels as plain strings: each builder wraps its content in
 * one element and writes only the attributes that are given. Callers nest builders, join pieces
 * with [combine] and escape text with [htmlsafe]. [normalize] then turns the finished markup into
 * a [Label], whose toString adds the angle brackets that DOT needs.
 */
package com.telralix.cat.bomxray.graph.export.dot

/**
 * Builders of DOT HTML-like labels. The builders return markup; [normalize] makes a label value of it.
 */
object DotHtml {
  const val NBSP = "&nbsp;"

  /**
   * Align has no toString override, so an align attribute is written as the constant's name,
   * `LEFT`. The colour and font enums, by contrast, print their own strings.
   */
  enum class Align {
    LEFT
  }

  /**
   * An HTML-like label value; the exporter writes it between `<` and `>`.
   */
  class Label(val html: String) {
    override fun toString(): String = "<$html>"
  }

  /**
   * The text of the [value] with the HTML special characters escaped.
   */
  fun htmlsafe(value: Any?): String =
    value.toString()
        .replace("&", "&amp;")
        .replace("<", "&lt;")
        .replace(">", "&gt;")
        .replace("\"", "&quot;")

  fun bold(content: String): String = "<b>$content</b>"

  fun italic(content: String): String = "<i>$content</i>"

  /**
   * Monospace text by way of the Courier face, with no colour or size attribute.
   */
  fun code(content: String): String = font(PostScriptFont.COURIER, content = content)

  /**
   * A null argument drops its attribute, so font(content = "x") gives `<font>x</font>`.
   */
  fun font(face: PostScriptFont? = null, color: X11Color? = null, pointSize: Int? = null, content: String): String =
    "<font${attributes("face" to face, "color" to color, "point-size" to pointSize)}>$content</font>"

  fun table(
      content: String,
      bgcolor: X11Color? = null,
      color: X11Color? = null,
      border: Int? = null,
      cellborder: Int? = null,
      cellspacing: Int? = null,
      cellpadding: Int? = null
  ): String {
    // The attributes keep this order. For example, table("c", border = 0, cellpadding = 4) gives
    // `<table border="0" cellpadding="4">c</table>`.
    val attributes = attributes(
        "bgcolor" to bgcolor, "color" to color, "border" to border, "cellborder" to cellborder,
        "cellspacing" to cellspacing, "cellpadding" to cellpadding)
    return "<table$attributes>$content</table>"
  }

  fun tablerow(content: String): String = "<tr>$content</tr>"

  fun tablecell(content: String, align: Align? = null): String = "<td${attributes("align" to align)}>$content</td>"

  /**
   * Joins the [parts] in order; a part that is an [Iterable] gives its elements, a null part nothing.
   */
  fun combine(vararg parts: Any?): String =
    parts.joinToString("") { part -> if (part is Iterable<*>) part.joinToString("") else part?.toString() ?: "" }

  /**
   * Makes a label value of the [html], without the line breaks and the indentation around them.
   */
  fun normalize(html: String): Label = Label(html.lines().joinToString("") { it.trim() })

  /**
   * Each non-null pair becomes a leading space, the name, and the value's toString in double
   * quotes. The value is written as is, without [htmlsafe].
   */
  private fun attributes(vararg values: Pair<String, Any?>): String =
    values.filter { it.second != null }.joinToString("") { " ${it.first}=\"${it.second}\"" }
}

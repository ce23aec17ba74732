/*
 * Holds a dialog button's label and optional click handler, with equality, hashing and string
 * output based on both fields.
 */
package de.ixmevex.bentleyui.components

public class DialogButton {
    public val title: String
    public val onClick: (() -> Unit)?

    public constructor(title: String, onClick: (() -> Unit)?) {
        this.title = title
        this.onClick = onClick
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogButton) return false
        if (title != other.title) return false
        // Handlers are compared with the function object's own equals, so equal titles alone do
        // not make two buttons equal.
        if (onClick != other.onClick) return false
        return true
    }

    public override fun hashCode(): Int {
        var result = title.hashCode()
        // A null handler hashes as 0, which keeps two buttons with the same title and no handler
        // equal in hash as well.
        result = 31 * result + (onClick?.hashCode() ?: 0)
        return result
    }

    public override fun toString(): String = "DialogButton(title=$title, onClick=$onClick)"
}

package database.tracker

import androidx.room.util.TableInfo
import androidx.room.util.getColumnIndex
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * One column pair of a foreign key, read from a row of PRAGMA foreign_key_list.
 */
class ForeignKeyColumn(val id: Int, val sequence: Int, val fromColumn: String, val toColumn: String)

/**
 * Reads every row of a PRAGMA foreign_key_list statement, ordered by key id and then by column
 * sequence.
 */
fun SQLiteStatement.collectForeignKeys(): List<ForeignKeyColumn> {
    val idIndex = getColumnIndex(this, "id")
    val seqIndex = getColumnIndex(this, "seq")
    val fromIndex = getColumnIndex(this, "from")
    val toIndex = getColumnIndex(this, "to")
    val result = mutableListOf<ForeignKeyColumn>()
    while (step()) {
        result.add(ForeignKeyColumn(getLong(idIndex).toInt(), getLong(seqIndex).toInt(), getText(fromIndex), getText(toIndex)))
    }
    return result.sortedWith(compareBy({ it.id }, { it.sequence }))
}

/**
 * The index named name as TableInfo.Index (columns and orders by position), or null when PRAGMA
 * index_xinfo lacks a needed column.
 */
fun SQLiteConnection.readIndex(name: String, unique: Boolean): TableInfo.Index? {
    return prepare("PRAGMA index_xinfo(`$name`)").use { statement ->
        val seqnoIndex = getColumnIndex(statement, "seqno")
        val cidIndex = getColumnIndex(statement, "cid")
        val nameIndex = getColumnIndex(statement, "name")
        val descIndex = getColumnIndex(statement, "desc")
        if (seqnoIndex == -1 || cidIndex == -1 || nameIndex == -1 || descIndex == -1) {
            return@use null
        }
        val columns = sortedMapOf<Int, String>()
        val orders = sortedMapOf<Int, String>()
        while (statement.step()) {
            // A negative cid is the rowid or an expression, not a table column.
            if (statement.getLong(cidIndex) < 0) continue
            val seqno = statement.getLong(seqnoIndex).toInt()
            columns[seqno] = statement.getText(nameIndex)
            orders[seqno] = if (statement.getLong(descIndex) > 0) "DESC" else "ASC"
        }
        TableInfo.Index(name, unique, columns.values.toList(), orders.values.toList())
    }
}

package velvenia.velvenia.memoryManagement.databaseHelpers;

/**
 * A column of the print job table.
 *
 * @param name The column's name
 * @param type The column's type
 */
public record DatabaseColumnDefinition(String name, String type)
{
    public String getColLine() {
        // Example: name "status" and type "TEXT" give "status TEXT".
        return this.name() + " " + this.type();
    }
}

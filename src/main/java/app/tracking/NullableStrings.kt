package app.tracking

object NullableStrings {
    /**
     * 对nullable、"", "null" 字符串的处理
     *
     * @return 如果是 null, "" , "null" 这三种情况，返回true
     */
    fun isBlankOrNull(input: String?): Boolean {
        // "NULL" and other casings also count, but whitespace-only input such as " " does not.
        return input == null || input.isEmpty() || input.equals("null", ignoreCase = true)
    }
}

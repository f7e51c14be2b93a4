/*
 * Counts how many bytes the UTF-8 encoding of chars beginIndex until endIndex would take, without
 * encoding them; for example, é counts 2, € counts 3 and a surrogate-pair emoji counts 4.
 */
package welderex.hub

/**
 * Java callers see this as size, with overloads for the default arguments.
 */
@JvmName("size")
@JvmOverloads
fun String.utf8Size(beginIndex: Int = 0, endIndex: Int = length): Long {
    require(beginIndex >= 0){"beginIndex < 0: $beginIndex"}
    require(endIndex >= beginIndex){"endIndex < beginIndex: $endIndex < $beginIndex"}
    require(endIndex <= length){"endIndex > string.length: $endIndex > $length"}
    var beginIndex = beginIndex
    var result = 0L
    while (beginIndex < endIndex) {
        val c = this[beginIndex].toInt()
        when {
            c < 0x80 -> {
                result ++
                beginIndex ++
            }
            c < 0x800 -> {
                result += 2
                beginIndex++
            }
            c < 0xd800 || c > 0xdfff -> {
                result += 3
                beginIndex ++
            }
            else -> {
                // A high surrogate with no valid low surrogate after it, or a stray low surrogate,
                // counts as 1 byte and advances by one char.
                val low = if (beginIndex + 1 < endIndex) this[beginIndex + 1].toInt() else 0
                if (c > 0xdbff || low < 0xdc00 || low > 0xdfff) {
                    result ++
                    beginIndex ++
                } else {
                    result += 4
                    beginIndex += 2
                }
            }
        }
    }
    return result
}

/*
 * Converts between six numeric HTML entities and the bracket characters they stand for. Each
 * direction runs one regex replacement per entry, in list order.
 */
package technology.cariad.cat.mbb.util

// Each entry: HTML entity, plain character, regex matching the plain character
private val replacements = listOf(
  listOf("&#60;", "<", "\\<"),
  listOf("&#62;", ">", "\\>"),
  listOf("&#40;", "(", "\\("),
  listOf("&#41;", ")", "\\)"),
  listOf("&#123;", "{", "\\{"),
  listOf("&#125;", "}", "\\}")
)

fun decodeEntities(mbbString: String): String =
  replacements.fold(mbbString) { decoded, (encoded, decodedValue) -> decoded.replace(encoded.toRegex(), decodedValue) }

/**
 * decodeEntities(encodeEntities(s)) returns s unless s already contained one of the entity
 * strings, which decoding also turns into characters.
 */
fun encodeEntities(stringToEncode: String): String =
  replacements.fold(stringToEncode) { encoded, (entity, _, escapedPattern) -> encoded.replace(escapedPattern.toRegex(), entity) }

/*
 * Two independent letter-shifting transforms over ASCII letters with no shared state: rot13, which
 * is its own inverse, and caesar, which shifts by any integer offset.
 */
package security

import kotlin.math.abs

object EncryptorCipher {

    var TAG = "EncryptorCipher"
        private set

    // alphabetic coding sequence x +- 13 with wrapping around boundary of alphabet
    fun rot13(input: String, retainNonAlpha: Boolean): String {
        var sb = StringBuilder()
        // Empty input gives the range 0..-1, so the loop never runs and the result is empty.
        var sourceLength = input.length -1

        for(idx in 0..sourceLength) {
            var currentSymbolValue = input[idx].toInt()


            // Codes 97–109 and 65–77 are a–m and A–M, shifted up; 'a' (97) becomes 110, 'n'.
            if ((currentSymbolValue >= 97 &&  currentSymbolValue <= 109) || (currentSymbolValue >= 65 && currentSymbolValue <=77)) {
                currentSymbolValue += 13
                currentSymbolValue = currentSymbolValue.toChar().toInt()
            }
            else if ((currentSymbolValue >= 110 && currentSymbolValue <= 122) || (currentSymbolValue >= 78 && currentSymbolValue  <=90)) {
                currentSymbolValue -= 13
                currentSymbolValue = currentSymbolValue.toChar().toInt()
            }

            // Otherwise only letters are kept; isLetter also accepts non-ASCII letters such as
            // 'é', which pass through unshifted.
            if (retainNonAlpha) {
                sb.append(currentSymbolValue.toChar())
            }
            else if (input.elementAt(idx).isLetter()) {
                sb.append(currentSymbolValue.toChar())
            }

        }


        return sb.toString()

    }

    fun caesar(input: String, offset: Int): String {

        var sb = StringBuilder()
        // Reduces the offset to 1..26 for negatives and 0..25 otherwise: -3 gives 23, -26 gives
        // 26, 29 gives 3.
        var offsetLimit26 = 0

        if (offset < 0) {
            offsetLimit26 = 26 - (abs(offset) % 26)
        }
        else{
            offsetLimit26 = offset % 26
        }


        var sourceLength = input.length -1
        for(idx in 0..sourceLength) {
            // Spaces, digits and punctuation all throw, so input must be letters only.
            if (!input.elementAt(idx).isLetter() ) {
                throw IllegalArgumentException("Caesar Shift is not built for shifting non-alpha characters.")
            }

            // Every time we're a little bit under Z... or under z
            if(((input[idx] + offsetLimit26).toInt() <= 122) && !((input[idx] + offsetLimit26).toInt() > 90 && input[idx] <= 'Z' )) {
                sb.append((input[idx] + offsetLimit26).toChar())
            }
            else {
                // Wraps by stepping back 26 minus the offset: 'Y' with offset 3 reaches 92, past
                // 'Z', so 89 - 23 = 66, 'B'; 'y' reaches 124, past 122, so 121 - 23 = 98, 'b'.
                sb.append((input[idx] - (26-offsetLimit26)).toChar())
            }

        }

        return sb.toString()

    }

}

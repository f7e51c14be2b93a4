/*
 * Enum with three constants, SOURCE, BINARY and RUNTIME, declared in that order.
 */
package welderex.hub

enum class Retention2
{
	SOURCE,
	BINARY,
	RUNTIME
}

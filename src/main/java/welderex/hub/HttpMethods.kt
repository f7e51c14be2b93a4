/*
 * Classifies HTTP method names by exact, case-sensitive comparison: write methods, methods allowed
 * a body (all but GET and HEAD), and PROPFIND checks.
 */
package welderex.hub

object HttpMethods
{
	@JvmStatic
	fun isWriteMethod(method: String): Boolean
	{
		return ("POST" == method || "PUT" == method || "PATCH" == method || "PROPPATCH" == method || "REPORT" == method)
	}

	@JvmStatic
	fun allowsBody(method: String): Boolean
	{
		return !("GET" == method || "HEAD" == method)
	}

	fun isNotPropfind(method: String): Boolean
	{
		return "PROPFIND" != method
	}

	fun isPropfind(method: String): Boolean
	{
		return "PROPFIND" == method
	}
}

/*
 * DNS search domains that a car's wifi hands out; CarWifiManager matches a network's search
 * domain against searchDomainName, ignoring case.
 */
package technology.cariad.cat.reachability

internal enum class DNSSearchDomain(val searchDomainName: String) {
    MIB_HIGH("mib-high"),
    MIB2P("mib2p"),
    CON_BOX("conbox"),
    MIB3("mib3"),
    C20("c20"),
}

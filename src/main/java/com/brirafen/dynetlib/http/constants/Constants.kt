/*
 * Fixed network settings: a PEM certificate text and two switches, one for checking https servers
 * and one for http caching. All three are const vals, so Kotlin inlines their values into each
 * Kotlin caller at compile time, and changing one means rebuilding those callers as well as this
 * file.
 */
package com.brirafen.dynetlib.http.constants

/**
 * PUB_KEY is a raw string, so its line breaks and the newline after the END line are part of the
 * value. A PEM parser needs the BEGIN and END markers kept exactly as written.
 */
object Constants {
    /** The server certificate (PEM) every certificate of an https server's chain must verify against. */
    const val PUB_KEY: String = """-----BEGIN CERTIFICATE-----
MIIDazCCAlOgAwIBAgIUKfncD0ieC1Kdao7rpAdMSBGKG90wDQYJKoZIhvcNAQEL
BQAwHDEaMBgGA1UEAwwRc2lnbmluYXBwLmV4YW1wbGUwHhcNMjYxMjE3MjI1OTQ5
WhcNNDYxMjEyMjI1OTQ5WjAcMRowGAYDVQQDDBFzaWduaW5hcHAuZXhhbXBsZTCC
ASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALU04o5tM5r/1HHlOopo8Jgb
LyFKNfGQgEPlyrQLflX8clakW+SzrKTgFQoVmDrFVZMbF9VceJM8daLw6DoYX+db
BmS9Nn+dQw31KodK18T8NrptyBL4xAJvn3n5O0IhmqKY91Pm3mK3VYDQJubDvj/6
u8knSgCc0cyECQpnB2fGkRzJRsSCvAxru7vYnyCoBuTYf1pilcUHz5jVjGZueoOb
E3LuLD0Pa468KtWP6aFeGD5aXQdv0XaqJW/zPc+m2fdailqJxv0LB3+KmtHuIXJO
IPXK97yiRwwEPnIjevtUeePgAIFYP/Y1NbxppJlDIQJieWl6JjPKo1jLvVGKdh8C
AwEAAaOBpDCBoTAdBgNVHQ4EFgQU45la6jr1mgfeacUd6nWzO99T1Y4wHwYDVR0j
BBgwFoAU45la6jr1mgfeacUd6nWzO99T1Y4wDwYDVR0TAQH/BAUwAwEB/zBOBgNV
HREERzBFghFzaWduaW5hcHAuZXhhbXBsZYIPbW9uaXRvci5leGFtcGxlgg5yb3V0
ZXIuZXhhbXBsZYIJbG9jYWxob3N0hwR/AAABMA0GCSqGSIb3DQEBCwUAA4IBAQB9
sTJcrOLfzx5YGtnFSPHpmD4GAMW3vBDfst6VDb2Ek52ooeIvFXnpySUJfi97rOGf
ehH/A1k4Pw5LLSqHra+i/8sEECHpFxLXKkXDuUUd+F0LpIFrpVIPW8oMpF77e3Wn
13jdmIE5dTxNEG1EzVGDRMc3mAGlBtS0pvUeilYl8hWay9lUhlc/0MkmdA/fGjTn
e+AVetMwCDyP75vcUTuNip41t0TbNdzHnLTLZ1Jqi9/jqdqPwVGSOLQj7gwuL3HL
XVy0EPwXEp3tuTjQzGF7hw/F4yfVVlJHji0o44vUACpnafpjL/Gjn2VhUuYWqaPD
3XYscLdeQQyVTECAo5Mt
-----END CERTIFICATE-----
"""

    /** https servers are checked against PUB_KEY. */
    const val isHttpsRequest: Boolean = true

    /** No http cache. */
    const val isCache: Boolean = false
}

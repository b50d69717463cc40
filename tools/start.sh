#!/usr/bin/env bash
# Starts the app under Robolectric from its launcher (code.AppStartTest): the stand-in servers run on
# 127.0.0.1, the splash leads to MainActivity, and each drawer section is opened; a PNG of every
# screen reached is written to target/screens/. An argument names one drawer tag (24 apps usage,
# 21 junk clean, 22 boost, 19 cooler, 20 battery, 23 notification blocker, 3 files, 2 wallpapers,
# 9 VPN, 4 settings).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false -Dtour.section="${1:-}"
ls target/screens/

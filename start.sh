#!/usr/bin/env bash
# Builds the game, starts the online service stand-in on localhost:8765 and opens the
# game in MicroEmulator's window. Sent SMS messages are written to target/sms.log.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
java -cp target/game-1.0.0-stubs.jar ScoreService 8765 &
service=$!
trap 'kill $service' EXIT
java -Dsms.log=target/sms.log -cp target/microemulator.jar:target/game-1.0.0-stubs.jar \
    org.microemu.app.Main --resizableDevice 240 320 --appclasspath target/game-1.0.0.jar App --propertiesjad target/game.jad

java -Xmx4096m -jar CloudMsk.jar
